/*
 * Deletes weight records by POSTing the weightdata object from the first entry of the client's
 * requestQueue to the deleteWeightData path. The result reaches the first handler in handlerQueue
 * as a Message. A 200 or 404 gives arg1 5000 with a JSON object in obj, any other status gives
 * 5001 with the status in arg2, and an exception gives 5002. onRequestFinished is then called on
 * the shared client.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class DeleteWeightDataTask implements Runnable {
	final CloudClient controller;
	DeleteWeightDataTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5005 tags the reply as the weight-data delete.
		message.what = 5005;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_one_weight_data_of_one_member" + "Start");
			controller.logMessage("Delete_one_weight_data_of_one_member" + " start");
			// For gid "abc" this builds "20140704/fit/abc/deleteWeightData"; a missing gid throws
			// before any request is sent.
			String post_url = String.format("20140704/fit/%s/deleteWeightData", controller.requestQueue.get(0).getString("gid"));
			
			// The weightdata object is serialised here and again for the log line below.
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).getJSONObject("weightdata").toString());
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("weightdata").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// a 404 means there was nothing to delete, which also counts as success
			if(controller.restClient.getHttpStatusCode() == 200 || controller.restClient.getHttpStatusCode() == 404) {
				if(controller.restClient.getHttpStatusCode() == 200) {
					// A 200 with a body that is not a JSON object throws and is reported as 5002.
					jobj = new JSONObject(controller.restClient.getBody());
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
					controller.logMessage("Data : " + jobj.toString());
				}
				else {
					// On 404 the handler still gets a non-null, empty object in obj.
					jobj = new JSONObject();
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
				}
			}
			else  {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_one_weight_data_of_one_member" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_one_weight_data_of_one_member" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// arg2 is left at 0 and obj at null on an exception.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// The reply is sent only when the first handler slot exists and is non-null;
			// onRequestFinished runs either way.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
