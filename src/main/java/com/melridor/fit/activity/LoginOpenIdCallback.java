/*
 * Turns a token response into a device account. It parses access_token and openid into the
 * activity's credentials, removes an existing account of the app's type, adds a new one, and waits
 * for that result on a background thread.
 */
package com.melridor.fit.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.c.a.b.b_2;
import com.c.a.c.a.d_2;
import com.c.a.c.h;

import org.json.JSONException;
import org.json.JSONObject;

class LoginOpenIdCallback extends d_2<Object> {

	final LoginActivity activity;
	
	LoginOpenIdCallback(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(h<Object> responseInfo) {
        try {
			JSONObject json = new JSONObject(responseInfo.a.toString());
			activity.password = json.getString("access_token");
			activity.userName = json.getString("openid");
			
			Bundle extraData = activity.buildCommunityBundle(activity.userName, activity.password);
			
			AccountManager am = AccountManager.get(activity);
			Account[] account = am.getAccountsByType("com.goyourlife.wsfms");
			// Only the first account of the type is removed, and the call does not wait for
			// removal to finish because both callback arguments are null.
			if(account.length > 0) {
				AccountManager.get(activity).removeAccount(AccountManager.get(activity).getAccountsByType("com.goyourlife.wsfms")[0], null, null);
			}
			
			// accountFuture must be set before the thread starts, because
			// LoginAccountIntentRunnable reads it through this callback.
			activity.accountFuture = AccountManager.get(activity).addAccount("com.goyourlife.wsfms", null, null, extraData, null, null, null);
			new Thread(new LoginAccountIntentRunnable(this)).start();
		} catch (JSONException e) {
			e.printStackTrace();
			activity.settingsHelper.dismiss();
		}
	}

	@Override
	public void a(b_2 arg0, String arg1) {
		arg0.printStackTrace();
		activity.settingsHelper.dismiss();
	}

}
