/*
 * Deletes family-member profiles by POSTing the memberprofiles object from the first entry of the
 * client's requestQueue to the deleteMembers path. The HTTP status decides the Message sent to the
 * first handler in handlerQueue: 200 passes the parsed body, 404 passes an empty object, and both
 * carry arg1 5000. Other statuses give 5001 with the status in arg2, and exceptions give 5002. The
 * client's onRequestFinished follows in the finally block.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class DeleteFamilyMembersTask implements Runnable {
	final CloudClient controller;
	DeleteFamilyMembersTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5009 identifies this delete to the receiving handler.
		message.what = 5009;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_family_members_profiles" + "Start");
			controller.logMessage("Delete_family_members_profiles" + " start");
			// For gid "abc" the path is "20140704/fit/abc/deleteMembers"; the delete goes out as a
			// POST, not an HTTP DELETE.
			String post_url = String.format("20140704/fit/%s/deleteMembers", controller.requestQueue.get(0).getString("gid"));
			
			controller.restClient.postJSON(post_url, controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("POST URI: " + post_url + ", data: " + controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// a 404 means there was nothing to delete, which also counts as success
			if(controller.restClient.getHttpStatusCode() == 200 || controller.restClient.getHttpStatusCode() == 404) {
				if(controller.restClient.getHttpStatusCode() == 200) {
					// Parsing can throw on a non-JSON 200 body, which turns the reply into 5002.
					jobj = new JSONObject(controller.restClient.getBody());
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
					controller.logMessage("Data : " + jobj.toString());
				}
				else {
					// An empty object instead of null keeps obj non-null on every success path.
					jobj = new JSONObject();
					message.arg1 = 5000; // request succeeded
					message.obj = jobj;
				}
			}
			else  {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_family_members_profiles" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Delete_family_members_profiles" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// obj stays null and arg2 stays 0 on this path.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// Only the handler at the head of handlerQueue is notified; an empty queue drops the
			// reply but still lets onRequestFinished run.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
