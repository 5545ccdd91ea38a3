/*
 * Handles three Weibo sign-in callbacks. The bundle callback builds a token object and, when
 * mAccessToken.a() returns true, copies b() and c() into the activity and a properties object,
 * then starts cloud login validation. onCancel does nothing and the last callback only logs.
 */
package com.melridor.fit.activity;

import android.os.Bundle;

import tw.com.velrenia.data.WeiboPropertiesData;

class WeiboLoginListener implements com.sina.weibo.sdk.a.c_2 {

	final LoginActivity activity;
	
	WeiboLoginListener(LoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void a(Bundle arg0) {
		activity.logMessage("weibologinListener, enter onComplete()");  	
		if(arg0 == null)
		{
			activity.logMessage("weibologinListener, onComplete(), values == null");  
			return;
		}

		// 从 Bundle 中解析 Token       
		com.sina.weibo.sdk.a.b_2 mAccessToken = com.sina.weibo.sdk.a.b_2.a(arg0);  

		if (mAccessToken.a()) { 

	    	WeiboPropertiesData weiboData = new WeiboPropertiesData();
	    	activity.userName = weiboData.serviceUID = mAccessToken.b();
	    	activity.password = weiboData.serviceAccessToken = mAccessToken.c();
	    	weiboData.serviceProviderID = "5";
	    	weiboData.gid = "-1";
	    	
	    	activity.CloudLoginValidate(weiboData);
			
		} else {         
			activity.logMessage("weibologinListener, onComplete(), session is not valid");                                
		}       	
	}


	@Override
	public void onCancel() {              
	}


	@Override
	public void a(com.sina.weibo.sdk.c.b_2 arg0) {
		
		// Only a non-null argument is logged; a null one leaves no trace.
		if (arg0 != null) {
			activity.logMessage("weibologinListener, onWeiboException(), " + 
					"arg0 = " + arg0.getMessage());  
		}

	}

}
