/*
 * Asks the server to delete blood pressure records by POSTing the inputData object from the first
 * entry of the client's requestQueue. The outcome is sent as an Android Message to the first
 * handler in handlerQueue. Status 200 or 404 yields arg1 5000, any other status yields 5001 with
 * the status in arg2, and any exception yields 5002. onRequestFinished on the client then closes
 * the request.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class DeleteBloodPressureTask implements Runnable {
	final CloudClient controller;
	DeleteBloodPressureTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5025 lets the handler match this reply to the blood pressure delete.
		message.what = 5025;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_blood_pressure_data_of_one_MelriDor_Account" + "Start");
			controller.logMessage("Delete_blood_pressure_data_of_one_MelriDor_Account" + " start");
			// This path uses the v20150615 prefix, unlike the 20140704 paths; gid "abc" gives
			// "v20150615/fit/abc/deleteBpData".
			String post_url = String.format("v20150615/fit/%s/deleteBpData", controller.requestQueue.get(0).getString("gid"));
			
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).getJSONObject("inputData").toString());
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("inputData").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// a 404 means there was nothing to delete, which also counts as success
			if(controller.restClient.getHttpStatusCode() == 200 || controller.restClient.getHttpStatusCode() == 404) {
				if(controller.restClient.getHttpStatusCode() == 200) {
					// If a 200 body is not valid JSON, this throws and the reply becomes 5002.
					jobj = new JSONObject(controller.restClient.getBody());
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
					controller.logMessage("Data : " + jobj.toString());
				}
				else {
					// The empty object keeps message.obj non-null on the 404 path, so the handler
					// can read obj the same way for both kinds of success.
					jobj = new JSONObject();
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
				}
			}
			else  {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_blood_pressure_data_of_one_MelriDor_Account" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_blood_pressure_data_of_one_MelriDor_Account" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// arg2 stays 0 here because no status is copied, which separates this case from a 5001
			// reply.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// A reply with no queued handler is dropped, yet onRequestFinished still runs.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
