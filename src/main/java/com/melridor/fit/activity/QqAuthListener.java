/*
 * Receives the outcome of the social sign-in for the bind screen: the error and cancel callbacks
 * only dismiss the loading dialog, while the success callback stores the returned ids and starts
 * the server bind on a new thread.
 */
package com.melridor.fit.activity;

import org.json.JSONObject;

class QqAuthListener implements com.tencent.tauth.b_2 {

  final BindActivity activity;

  QqAuthListener(BindActivity paramBindActivity)
  {
  	this.activity = paramBindActivity;
  }

  public void a(com.tencent.tauth.d_2 error)
  {
  	this.activity.progressDialog.dismiss();
  }

  public void a(Object s)
  {
  	JSONObject localJSONObject = (JSONObject)s;
  	// The openid value goes into qrContent and the access_token value into openId;
  	// StartSocialLoginRunnable sends them as serviceUID and serviceAccessToken.
  	this.activity.qrContent = localJSONObject.optString("openid");
  	this.activity.openId = localJSONObject.optString("access_token");
  	localJSONObject.optString("expires_in");
  	new Thread(new StartSocialLoginRunnable(this)).start();
  }

  public void onCancel()
  {
  	this.activity.progressDialog.dismiss();
  }
}
