/*
 * Creates a family-member profile on the server and reports the result to a handler as an Android
 * Message. The request data comes from the first entry of the client's requestQueue and is POSTed
 * through its restClient. The Message goes to the first entry of handlerQueue, and
 * onRequestFinished is called on the client afterwards.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class CreateFamilyMemberTask implements Runnable {
	/**
	 * Client shared with the other tasks; its queues and restClient are read but never replaced
	 * here.
	 */
	final CloudClient controller;
	CreateFamilyMemberTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// Tells the handler which request this reply belongs to; arg2 and obj keep their defaults,
		// 0 and null, unless a branch below sets them.
		message.what = 5006;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Create_new_family_member_profile" + "Start");
			controller.logMessage("Create_new_family_member_profile" + " start");
			// With gid "abc" the path becomes "20140704/fit/abc/members"; an empty requestQueue or
			// a missing key throws and ends as 5002.
			String post_url = String.format("20140704/fit/%s/members", controller.requestQueue.get(0).getString("gid"));
			
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// Only exactly 200 counts as success, so 201 or 204 are reported as 5001.
			if(controller.restClient.getHttpStatusCode() == 200) {
				// A 200 whose body is not a JSON object throws here and is reported as 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Create_new_family_member_profile" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Create_new_family_member_profile" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// When no handler is queued the reply is dropped, but onRequestFinished is still
			// called.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
