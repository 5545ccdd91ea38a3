/*
 * Gives the app four profile values (gid, full name, user name and photo URL) through one private
 * reader. The reader prefers live provider data and keeps a SharedPreferences copy under a fixed
 * key for each field. Each call re-queries the provider and keeps no state in the class.
 */
package com.melridor.fit;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.profile.provider.ProfileContract;

import data.profile.parser.ProfileSummaryParser;

import tw.com.velrenia.data.ProfileSummaryData;

public class UserProfileStore {

	// reads the field from the profile provider and caches it; falls back to the cached value
	private static String readProfileField(Context context, UserField field) {
		// Stays null for a null context, so every getter then returns null.
		String result = null;
		ProfileSummaryData profileSummaryData;
		
		if (context != null) {
			ContentResolver cr = context.getContentResolver();
			SharedPreferences prefs = context.getSharedPreferences("MelriDorFit", Context.MODE_PRIVATE);
			
			if (cr != null) {
				// Asks for all columns with no selection or sort, and only column 0 of the first
				// row is used.
				Cursor cursor = cr.query(ProfileContract.CONTENT_URI, null, 
						null, null, null);
				if (cursor != null) {
					String json = null;
					// On an empty cursor json stays null and is still given to the parser.
					if (cursor.moveToFirst()) {
						json = cursor.getString(0);
					}
					// Closed before parsing, so the cursor is released whatever the parser does.
					cursor.close();
					profileSummaryData = (ProfileSummaryData) new ProfileSummaryParser().parse(json);  
					if (profileSummaryData != null) {
						switch (field) {
							case gid: result = profileSummaryData.gid;
							// Storing a null value with putString removes the key, so a null field
							// from the provider also clears its cached copy and the fallback then
							// returns null. apply() writes in the background.
							prefs.edit().putString("userGID", result).apply();
							break;
							case fullname: result = profileSummaryData.goose.fullname;
							prefs.edit().putString("userFullname", result).apply();
							break;
							case username: result = profileSummaryData.goose.username;
							prefs.edit().putString("userUsername", result).apply();
							break;
							case showPhotoUrl: result = profileSummaryData.showPhotoUrl;
							prefs.edit().putString("userShowPhotoUrl", result).apply();
							break;
						}
					}
				}
			}
			// Also runs when the provider had data but the chosen field was null, not only when
			// the query or parse failed.
			if (result == null) {
				switch (field) {
					case gid: result = prefs.getString("userGID", null);
					break;
					case fullname: result = prefs.getString("userFullname", null);
					break;
					case username: result = prefs.getString("userUsername", null);
					break;
					case showPhotoUrl: result = prefs.getString("userShowPhotoUrl", null);
					break;
				}
			}
		}
		
		return result;
	}
	
	public static String getGid(Context context) {
		return readProfileField(context, UserField.gid);
	}

	public static String getFullname(Context context) {
		return readProfileField(context, UserField.fullname);
	}
	
	public static String getUsername(Context context) {
		return readProfileField(context, UserField.username);
	}
	
	public static String getShowPhotoUrl(Context context) {
		return readProfileField(context, UserField.showPhotoUrl);
	}	
}
