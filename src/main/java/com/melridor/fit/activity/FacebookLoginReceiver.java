/*
 * Completes a Facebook login. On the success broadcast it reads the JSON extra and copies the id
 * and token into both the activity's credentials and a properties object. It then hands that
 * object to the activity's cloud login validation.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.R;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.data.FacebookPropertiesDatav20141007;

class FacebookLoginReceiver extends BroadcastReceiver {
	
	final LoginActivity activity;

	FacebookLoginReceiver(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void onReceive(Context arg0, Intent intent) {
		// Broadcasts with any other action are ignored. A broadcast with no action throws here.
		if(intent.getAction().equals("com.melridor.run.Facebook_LOGIN_SUCCESS")) {
			try {
				String extraString = intent.getExtras().getString(activity.getString(R.string.key_facebook_extra_data));
				// A malformed extra, or a missing id or token key, throws JSONException. That
				// exception is swallowed below, so no login starts and nothing is shown to the
				// user.
				JSONObject json = new JSONObject(extraString);  	
				FacebookPropertiesDatav20141007 fbData = new FacebookPropertiesDatav20141007();
				activity.userName = fbData.facebookID = json.getString(activity.getString(R.string.key_facebook_id));
				activity.password = fbData.facebookAccessToken = json.getString(activity.getString(R.string.key_facebook_token));
				fbData.serviceProviderID = "2";
				fbData.gid = "-1";
				
				activity.CloudLoginValidate(fbData);
			} catch (JSONException e) {
			}
		}
	}
}
