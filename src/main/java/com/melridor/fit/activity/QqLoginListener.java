/*
 * Handles the QQ login response. It stores the token, openid and expiry on the activity and builds
 * a QQ properties object. Only when no account of the app's type exists yet does it add one and
 * wait for the result on a separate thread.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.os.Bundle;

import com.google.gson.Gson;

import org.json.JSONObject;

import tw.com.velrenia.data.QQPropertiesData;

class QqLoginListener extends TencentRequestListener {

	final LoginActivity activity2;
	
	QqLoginListener(LoginActivity activity) {
		super(activity);
		activity2 = activity;
	}

	@Override
	protected void onJsonComplete(JSONObject json) {
		activity2.logMessage("QQ loginListener, enter doComplete()");
		// optString returns an empty string for a missing key, so these fields never become null.
		activity2.password = json.optString("access_token");
		activity2.userName = json.optString("openid");
		activity2.expiresIn = json.optString("expires_in");
		Bundle extraData = new Bundle();

    	QQPropertiesData qqData = new QQPropertiesData();
    	qqData.serviceUID = json.optString("openid");
    	qqData.serviceAccessToken = json.optString("access_token");
    	qqData.serviceProviderID = "4";
    	qqData.gid = "-1";

		// If an account already exists, the method stops after storing the credentials: no
		// progress is shown and no login starts.
		if(AccountManager.get(activity2).getAccountsByType("com.goyourlife.wsfms").length<=0)
		{
			activity2.settingsHelper.show(false);
			extraData.putString("com.goyourlife.account.membership", 
	                "com.goyourlife.account.membership.full");
			if(activity2.getQQProperties()==null&&qqData!=null)
			{
				extraData.putString("com.goyourlife.account.options.qq",
						new Gson().toJson(qqData));
			}
			
			activity2.accountFuture = AccountManager.get(activity2).addAccount("com.goyourlife.wsfms", null, null, extraData, null, null, null);
			new Thread(new QqLoginIntentRunnable(this)).start();
		}
	}
}
