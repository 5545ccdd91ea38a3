/*
 * Loads the family-member profiles of a gid with a GET and hands the parsed reply to a handler as
 * an Android Message. The gid comes from the first entry of the client's requestQueue. The Message
 * goes to the first handler in handlerQueue, and onRequestFinished is then called on the client.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class GetFamilyMembersTask implements Runnable {
	final CloudClient controller;
	GetFamilyMembersTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5007 tells the handler this reply is the member list.
		message.what = 5007;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_family_member_profiles" + "Start");
			controller.logMessage("Get_family_member_profiles" + " start");
			// gid "abc" gives "20140704/fit/abc/members", the same path the create task POSTs to,
			// here read with GET.
			String get_url = String.format("20140704/fit/%s/members", controller.requestQueue.get(0).getString("gid"));
			
			controller.restClient.get(get_url);
			controller.logMessage("GET URI: " + get_url);
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			if(controller.restClient.getHttpStatusCode() == 200) {
				// A 200 with a non-JSON body throws and becomes 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_family_member_profiles" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_family_member_profiles" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// obj stays null and arg2 stays 0 for an exception.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// The reply goes only to the head handler, and is dropped if the queue is empty.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
