/*
 * Links a social account for service provider "4" to the signed-in user on the server, then
 * updates the bind screen. StartSocialLoginRunnable executes it with two strings. doInBackground
 * posts them off the main thread, and onPostExecute passes the HTTP status to handleBindResult.
 * That method sets BindActivity.qqBound and either stores the new cookie or shows the server's
 * error text, then refreshes the bind icons. The task uses the activity's restClient, app and
 * progressDialog fields directly.
 */
package com.melridor.fit.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.UserProfileStore;

import org.json.JSONObject;

import tw.com.velrenia.data.StringMessageData;

class BindSocialAccountTask extends AsyncTask {

	final BindActivity activity;

	BindSocialAccountTask(BindActivity paramBindActivity)
	{
		this.activity = paramBindActivity;
	}

	protected Object doInBackground(Object[] params) {
		return this.postSocialLogin((String[])params);
	}

	protected void onPostExecute(Object integer)
	{
		this.handleBindResult((Integer)integer);
	}

	/**
	 * values[0] becomes serviceUID and values[1] serviceAccessToken; any exception leaves status
	 * at 0, which handleBindResult treats as a failure.
	 */
	protected Integer postSocialLogin(String[] values) {
		int status = 0;
		try
		{
			JSONObject body = new JSONObject();
			body.put("gid", UserProfileStore.getGid(this.activity));
			body.put("serviceProviderID", "4");
			body.put("serviceUID", values[0]);
			body.put("serviceAccessToken", values[1]);

			// The value from app.getUserGid() is sent as the Cookie header, as in the other
			// bind-screen requests.
			String cookie = this.activity.app.getUserGid();
			this.activity.restClient.addHeader("Cookie", cookie);
			this.activity.restClient.post("v20151123/aaa/loginViaSocialNetwork", body.toString());
			status = this.activity.restClient.getHttpStatusCode();
			System.out.println(">>>>HttpCode:" + status);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return status;
	}

	protected void handleBindResult(Integer result) {
		super.onPostExecute(result);
		this.activity.progressDialog.dismiss();
		// Only 200 counts as bound; getSetCookie's value then replaces the stored user gid, which
		// later requests send as their cookie.
		if (result == 200) {
			this.activity.qqBound = true;
			this.activity.app.setUserGid(this.activity.getSetCookie());
			Toast.makeText(this.activity, this.activity.getString(R.string.string_bind_success), Toast.LENGTH_SHORT).show();
		} else {
			this.activity.qqBound = false;
			StringMessageData stringMessageData = null;
			try
			{
				// A reply that can't be read as StringMessageData is ignored, and the failure then
				// shows no toast.
				stringMessageData = (StringMessageData)this.activity.restClient.getDeserializedObject(StringMessageData.class);
			}
			catch (Exception localException)
			{
			}
			if (stringMessageData != null) {
				Toast.makeText(this.activity, stringMessageData.message, Toast.LENGTH_LONG).show();
			}
		}
		// Runs on both branches so the icons always match the new qqBound value.
		this.activity.updateBindImages();
	}
}
