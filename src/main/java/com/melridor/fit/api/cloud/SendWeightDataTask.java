/*
 * Uploads weight records by POSTing the weightdata object from the first entry of the client's
 * requestQueue to the weightData path. The outcome goes to the first handler in handlerQueue as a
 * Message with what 5004. Status 200 gives 5000 with the parsed body in obj, any other status
 * gives 5001 with the status in arg2, and an exception gives 5002. The client's onRequestFinished
 * is called last.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class SendWeightDataTask implements Runnable {
	/**
	 * Shared client that supplies the request data, the HTTP client and the handlers.
	 */
	final CloudClient controller;
	SendWeightDataTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		message.what = 5004;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Send_weight_data_of_one_MelriDor_Account_to_server_side" + "Start");
			controller.logMessage("Send_weight_data_of_one_MelriDor_Account_to_server_side" + " start");
			// gid "abc" gives "20140704/fit/abc/weightData"; the delete task uses the sibling
			// "deleteWeightData" path.
			String post_url = String.format("20140704/fit/%s/weightData", controller.requestQueue.get(0).getString("gid"));
			// weightdata must be a JSON object; any other value throws before the request is sent
			// and becomes 5002.
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).getJSONObject("weightdata").toString());
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("weightdata").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// A 404 is a failure here, unlike in the delete tasks.
			if(controller.restClient.getHttpStatusCode() == 200) {
				// A non-JSON body on a 200 throws and is reported as 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Send_weight_data_of_one_MelriDor_Account_to_server_side" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Send_weight_data_of_one_MelriDor_Account_to_server_side" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// No status is stored here, so arg2 stays 0.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// Only the head handler is told; with none queued the reply is lost, but
			// onRequestFinished still runs.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
