/*
 * Application object that sets up the image loader and the WeChat API in onCreate. It keeps the
 * session token and user id in memory for other parts of the app. It also refreshes the account
 * auth token on request.
 */
package com.melridor.fit;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MelriDorFitApplication extends Application {
	/**
	 * Null until setSessionToken is called. It is held only in memory, so it is lost when the
	 * process ends.
	 */
	private String sessionToken = null;
	private String userGid;
	private IWXAPI wxApi;

	@Override
	public void onCreate() {
		ImageLoaderConfiguration appConfig = ImageLoaderConfiguration.createDefault(this);
		ImageLoader.getInstance().init(appConfig);
		
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	/**
	 * Clears the cached token of the first account of this type, then asks AccountManager for a
	 * new one without prompting, and the callback gets the result. If no such account exists, the
	 * [0] index throws ArrayIndexOutOfBoundsException.
	 */
	public void refreshAuthToken(AccountManagerCallback<Bundle> callback) {
	    AccountManager am = AccountManager.get(this);
	    String authToken = AccountManager.get(this).peekAuthToken(AccountManager.get(this).getAccountsByType("com.goyourlife.wsfms")[0], "");
	    am.invalidateAuthToken("com.goyourlife.wsfms", authToken);
	    AccountManager.get(this).getAuthToken(AccountManager.get(this).getAccountsByType("com.goyourlife.wsfms")[0], "", false, callback, null);
	}
	
	public IWXAPI getWxApi() {
		return wxApi;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getUserGid() {
		return userGid;
	}

	public void setUserGid(String userGid) {
		this.userGid = userGid;
	}

	
}
