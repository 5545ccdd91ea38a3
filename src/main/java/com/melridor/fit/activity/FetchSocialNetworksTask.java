/*
 * Reads the user's linked social accounts from the server and sets BindActivity's bind-state
 * flags. doInBackground downloads the raw JSON, sending the stored user gid as cookie.
 * handleSocialNetworks parses it with Gson and marks provider "4" and "42" entries as bound or
 * binding, then refreshes the bind icons. These ids match the serviceProviderID values posted by
 * BindSocialAccountTask and WechatLoginPostRunnable.
 */
package com.melridor.fit.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melridor.fit.R;
import com.melridor.fit.datamodel.SocialNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

class FetchSocialNetworksTask extends AsyncTask {

	final BindActivity activity;

	FetchSocialNetworksTask(BindActivity paramBindActivity)
	{
		this.activity = paramBindActivity;
	}

	protected Object doInBackground(Object[] params) {
		return this.fetchSocialNetworkJson(Arrays.copyOf(params, params.length, Integer[].class));
	}

	protected void onPostExecute(Object string)
	{
		this.handleSocialNetworks((String)string);
	}

	protected String fetchSocialNetworkJson(Integer[] integers) {
		String jsonData = null;
		try
		{
			String cookie = this.activity.app.getUserGid();
			this.activity.restClient.addHeader("Cookie", cookie);
			this.activity.restClient.get("v20151123/socialnetwork/");
			InputStream in = this.activity.restClient.getInputStream();
			ByteArrayOutputStream jsonStrBuffer = new ByteArrayOutputStream();
			// The body is copied 4096 bytes at a time until read returns -1, then decoded with the
			// platform default charset by ByteArrayOutputStream.toString.
			byte[] buffer = new byte[4096];
			while (true)
			{
				int count = in.read(buffer);
				if (count == -1) {
					break;
				}
				jsonStrBuffer.write(buffer, 0, count);
			}
			jsonData = jsonStrBuffer.toString();
		}
		catch (IOException e)
		{
			// Only IOException is caught here; it leaves jsonData null, which handleSocialNetworks
			// reports as no internet connection.
			e.printStackTrace();
		}
		return jsonData;
	}

	protected void handleSocialNetworks(String json) {
		super.onPostExecute(json);
		this.activity.progressDialog.dismiss();

		if (json == null) {
			Toast.makeText(this.activity, this.activity.getString(R.string.string_no_internet_connect), Toast.LENGTH_SHORT).show();
		} else {
			Gson gson = new Gson();
			List<SocialNetworkInfo> socialNetworks = (List<SocialNetworkInfo>)gson.fromJson(json, new SocialNetworkListType(this).getType());
			if (socialNetworks != null) {
				for (SocialNetworkInfo socialInfo : socialNetworks) {
					// An entry counts only with a non-empty user id, and status "1" also sets the
					// binding flag; flags are only set to true here, so an account absent from the
					// reply keeps the activity's earlier value.
					if ((socialInfo.getId().equals("4")) && (!socialInfo.getUserID().isEmpty())) {
						this.activity.qqBound = true;
						if ("1".equals(socialInfo.getStatus())) {
							System.out.println(">,.,>>" + socialInfo.getStatus());
							this.activity.qqBinding = true;
						} 
					}
					if (!socialInfo.getId().equals("42") || socialInfo.getUserID().isEmpty()) continue;
					this.activity.wechatBound = true;
					if (!"1".equals(socialInfo.getStatus())) continue;
					this.activity.wechatBinding = true;
				}
			}
			// Skipped when json is null, so the icons refresh only after a reply was read.
			this.activity.updateBindImages();
		}
	}
}
