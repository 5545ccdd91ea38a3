/*
 * Handles the account manager's answer to a login. Status 401 means the mailbox still needs
 * validation. A returned auth token becomes the cloud client's cookie before a reset and sync. The
 * other outcomes close the progress dialog and report an error.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.cloud.CloudClient;

class LoginAccountCallback implements AccountManagerCallback<Bundle> {
	
	final LoginActivity activity;
	
	LoginAccountCallback(LoginActivity activity) {
		this.activity = activity;
	}
	
	public void run(AccountManagerFuture<Bundle> future) {
		try {
			Bundle result = future.getResult();
			// getInt returns 0 when the key is absent, so a result without a status takes the
			// token branch.
			int error = result.getInt("com.goyourlife.wsfms.auth.result.httpStatusCode");
			if(error == 401) {										
				activity.settingsHelper.dismiss();
				Toast.makeText(activity, activity.getString(R.string.melridor_goose_emailbox_need_validation), Toast.LENGTH_SHORT).show();
				// Removes the saved last-login account from preferences; commit writes the change
				// synchronously.
				SyncFlow.preferences.edit().remove(activity.getString(R.string._KEY_LAST_LOGIN_ACCOUNT_)).commit();
			} else {
				String cookie = result.getString(AccountManager.KEY_AUTHTOKEN);
				if(cookie != null) {
					// The cloud client is created once and then reused; later logins only replace
					// its cookie.
					if(SyncFlow.cloudClient == null) {
						SyncFlow.cloudClient = new CloudClient(activity);
					}
					SyncFlow.cloudClient.setCookie(cookie);
					
					activity.resetAndSync();
				} else {
					activity.settingsHelper.dismiss();
					Toast.makeText(activity, R.string.string_connect_cloud_cookie_fail, Toast.LENGTH_SHORT).show();
					activity.logError("GetCookieCallBack() Cookie is Null", null, activity);
				}
			}
		} catch(Exception e) {
			activity.settingsHelper.dismiss();
			activity.logError("GetCookieCallBack()", e, activity);
		}
	}
}
