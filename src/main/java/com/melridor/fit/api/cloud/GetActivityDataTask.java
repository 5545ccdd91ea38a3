/*
 * Fetches activity data for a time range with a GET and passes the parsed response to a handler as
 * an Android Message. gid, starttime and endtime come from the first entry of the client's
 * requestQueue. The result goes to the first handler in handlerQueue before onRequestFinished is
 * called on the client.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import java.net.URLEncoder;

import org.json.JSONObject;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class GetActivityDataTask implements Runnable {
	final CloudClient controller;
	GetActivityDataTask(CloudClient gc) {
		controller = gc;
	}
	@Override
	public void run() {
		Message message = new Message();
		// 5014 marks this reply as the activity-data fetch.
		message.what = 5014;
		JSONObject jobj = null;
		try {
			
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_activity_data_for_one_MelriDor_Account" + "Start");
			controller.logMessage("Get_activity_data_for_one_MelriDor_Account" + " start");
			// starttime and endtime are URL-encoded as UTF-8 so that characters reserved in a path
			// survive; "a b:c" becomes "a+b%3Ac". gid is inserted as is, without encoding.
			String get_url = String.format("20140613/fit/%s/care/activity/%s/%s",
										   controller.requestQueue.get(0).getString("gid"),
										   URLEncoder.encode(controller.requestQueue.get(0).getString("starttime"), "UTF-8"),
										   URLEncoder.encode(controller.requestQueue.get(0).getString("endtime"), "UTF-8"));
			// A GET sends no body, so only the path carries the parameters.
			controller.restClient.get(get_url);
			controller.logMessage("GET URI: " + get_url);
			controller.logMessage("Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
			
			// Any status other than exactly 200, including other 2xx codes, goes to the 5001
			// branch.
			if(controller.restClient.getHttpStatusCode() == 200) {
				// A 200 body that is not a JSON object throws here and ends as 5002.
				jobj = new JSONObject(controller.restClient.getBody());
				message.arg1 = 5000; // request succeeded
				message.obj = jobj;
				controller.logMessage("Data : " + jobj.toString());
			}
			else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_activity_data_for_one_MelriDor_Account" + "Server Return Code : " + String.valueOf(controller.restClient.getHttpStatusCode()));
				message.arg1 = 5001; // server returned an error status
				message.arg2 = controller.restClient.getHttpStatusCode();
			}			
		}
		catch (Exception e) {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Get_activity_data_for_one_MelriDor_Account" + "Exception : " + e.toString());
			controller.logMessage("Exception : " + e.toString());
			// Encoding errors and a missing starttime or endtime also end here, and arg2 stays 0.
			message.arg1 = 5002; // request threw an exception
		}
		finally {
			// With no handler queued the result is dropped, but onRequestFinished is still called.
			if(controller.handlerQueue.size() != 0 && controller.handlerQueue.get(0) != null)
				controller.handlerQueue.get(0).sendMessage(message);
			controller.onRequestFinished();
		}
	}
}
