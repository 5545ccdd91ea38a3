/*
 * Updates family-member profiles by PUTting the memberprofiles object from the first entry of the
 * client's requestQueue. The reply is sent as a Message to the first handler in handlerQueue: 5000
 * with the parsed body on status 200, 5001 with the status in arg2 on any other status, and 5002
 * on an exception. onRequestFinished on the client runs afterwards.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class ModifyFamilyMembersTask implements Runnable {
	final CloudClient controller;
	ModifyFamilyMembersTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5008 identifies this update to the receiving handler.
		message.what = 5008;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Modify_family_members_profiles" + "Start");
			controller.logMessage("Modify_family_members_profiles" + " start");
			// The path matches the create and list tasks, e.g. "20140704/fit/abc/members" for gid
			// "abc", and only the PUT method tells them apart.
			String put_url = String.format("20140704/fit/%s/members", controller.requestQueue.get(0).getString("gid"));
			
			// A missing memberprofiles key throws before the request is sent and ends as 5002.
			controller.restClient.putJSON(put_url, controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("PUT URI: " + put_url + ", data: " + controller.requestQueue.get(0).getJSONObject("memberprofiles").toString());
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// A 404 here is a failure, unlike in the delete tasks.
			if(controller.restClient.getHttpStatusCode() == 200) {
				// An invalid JSON body on a 200 throws and is reported as 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Modify_family_members_profiles" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Modify_family_members_profiles" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// An empty handler queue drops the reply, but onRequestFinished is still called.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
