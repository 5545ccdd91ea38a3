/*
 * Uploads activity data by POSTing the jobj entry from the first entry of the client's
 * requestQueue to the care/activity path. The outcome reaches the first handler in handlerQueue as
 * a Message with what 5015. Status 200 gives 5000 with the parsed body, any other status gives
 * 5001 with the status in arg2, and an exception gives 5002. onRequestFinished on the client then
 * follows.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class PostFitnessDataTask implements Runnable {
	final CloudClient controller;
	PostFitnessDataTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		message.what = 5015;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Post_FitnessData" + "Start");
			controller.logMessage("Post_FitnessData" + " start");
			// gid "abc" gives "v20150615/fit/abc/care/activity", the path the activity GET task
			// reads under its own date prefix.
			String post_url =  "v20150615/" + String.format("fit/%s/care/activity", controller.requestQueue.get(0).getString("gid"));
			// Unlike the other tasks, the value is passed as read with get, not as a string from
			// getJSONObject.
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).get("jobj"));
			// This runs after the POST, so if jobj is not a JSONObject the exception turns the
			// reply into 5002 even though the request was already sent.
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("jobj").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			if(controller.restClient.getHttpStatusCode() == 200) {
				// A 200 with a body that is not a JSON object also ends as 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Post_FitnessData" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Post_FitnessData" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// arg2 stays 0 and obj stays null here.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// The reply is dropped without a handler, yet onRequestFinished runs.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
