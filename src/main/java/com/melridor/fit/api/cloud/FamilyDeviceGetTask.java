/*
 * Reads the devices registered for family members of the account named by gid, using a GET on
 * members/devices, the path FamilyDeviceCreateTask posts to. The gid comes from the head of the
 * shared client's request queue. The result goes to the head of its handler queue as a Message
 * with what 5019. arg1 is 5000 with the parsed JSON in obj on HTTP 200, 5001 with the status in
 * arg2 otherwise, and 5002 if anything throws.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class FamilyDeviceGetTask implements Runnable {

	final CloudClient cloudApi;

	FamilyDeviceGetTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}


	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5019;
		String Msg = "Get_family_member_devices";

		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			String URI = String.format(
					"20140704/fit/%s/members/devices",
					cloudApi.requestQueue.get(0).getString(
							"gid"));

			// No body is sent; gid is the only value taken from the queued request.
			cloudApi.restClient.get(URI);
			cloudApi.logMessage("GET URI: " + URI);
			cloudApi.logMessage("Server Return Code : " + cloudApi.restClient.getHttpStatusCode());

			if (cloudApi.restClient.getHttpStatusCode() == 200) {
				JSONObject data = new JSONObject(cloudApi.restClient.getBody());

				msg.arg1 = 5000;
				msg.obj = data;
				cloudApi.logMessage("Data : " + data.toString());
			} else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Server Return Code : "
						+ cloudApi.restClient.getHttpStatusCode());

				msg.arg1 = 5001;
				msg.arg2 = cloudApi.restClient.getHttpStatusCode();
			}

			return;
		} catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Exception : " + e.toString());
			cloudApi.logMessage("Exception : " + e.toString());

			msg.arg1 = 5002;
			return;
		}finally {
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
