/*
 * Removes a linked social account on the server and updates BindActivity's bound flags.
 * doInBackground posts to the deleteAccount path for the service id passed as first argument and
 * remembers that id. handleUnbindResult then clears the matching flag on success or shows a
 * failure toast, and refreshes the bind icons either way.
 */
package com.melridor.fit.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.melridor.fit.R;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

class UnbindSocialAccountTask extends AsyncTask {

	String lastServiceId;
	final BindActivity activity;

	protected Object doInBackground(Object[] params) {
		return this.postUnbindAccount(Arrays.copyOf(params, params.length, String[].class));
	}

	protected void onPostExecute(Object integer)
	{
		this.handleUnbindResult((Integer)integer);
	}

	UnbindSocialAccountTask(BindActivity paramBindActivity)
	{
		this.activity = paramBindActivity;
	}

	protected Integer postUnbindAccount(String[] values) {
		int status = 0;
		try
		{
			JSONObject body = new JSONObject();
			body.put("a", "a");
			String cookie = this.activity.app.getUserGid();
			this.activity.restClient.addHeader("Cookie", cookie);
			this.activity.restClient.post("v20151123/socialnetwork/deleteAccount/" + values[0], body);
			status = this.activity.restClient.getHttpStatusCode();
			// Set only once the request returns; on an exception the status stays 0, so the branch
			// that reads this field is not reached.
			this.lastServiceId = values[0];
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return status;
	}

	protected void handleUnbindResult(Integer result) {
		super.onPostExecute(result);
		this.activity.progressDialog.dismiss();
		if (result == 200) {
			// Any id other than "4" clears wechatBound.
			if (this.lastServiceId.equals("4")) {
				this.activity.qqBound = false;
			} else {
				this.activity.wechatBound = false;
			}
		} else {
			// The status code is appended to the message, and it is 0 when the request threw.
			Toast.makeText(this.activity, this.activity.getString(R.string.string_unbind_fail) + result, Toast.LENGTH_SHORT).show();
		}
		this.activity.updateBindImages();
	}
}
