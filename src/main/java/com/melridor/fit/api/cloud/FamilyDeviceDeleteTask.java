/*
 * Asks the server to delete family member devices by POSTing the head request's inputData to the
 * gid's members/deleteDevices path. It reports to the first queued handler with a Message whose
 * what is 5020. Unlike the other tasks here it accepts two statuses, both giving arg1 5000. Any
 * other status gives 5001 with the code in arg2, and an exception gives 5002.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class FamilyDeviceDeleteTask implements Runnable {

	final CloudClient cloudApi;

	FamilyDeviceDeleteTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}



	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5020;
		String Msg = "Delete_family_member_devices";

		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			String URI = String.format(
					"20140704/fit/%s/members/deleteDevices",
					cloudApi.requestQueue.get(0).getString(
							"gid"));

			cloudApi.restClient.postJSON(URI, cloudApi.requestQueue.get(0)
					.getJSONObject("inputData").toString());
			cloudApi.logMessage("POST URI: " + URI + ", data: "
					+ cloudApi.requestQueue.get(0)
							.getJSONObject("inputData")
							.toString());
			cloudApi.logMessage("Server Return Code : " + cloudApi.restClient.getHttpStatusCode());
			// 404 is treated as success with an empty result
			if (cloudApi.restClient.getHttpStatusCode() == 200 || cloudApi.restClient.getHttpStatusCode() == 404) {
				JSONObject data;

				if (cloudApi.restClient.getHttpStatusCode() == 200) {
					data = new JSONObject(cloudApi.restClient.getBody());

					msg.arg1 = 5000;
					msg.obj = data;
					cloudApi.logMessage("Data : " + data.toString());
				} else {
					// On 404 the body is neither parsed nor logged. The handler gets an empty
					// JSONObject, which is the same result as a 200 whose body is {}.
					data = new JSONObject();

					msg.arg1 = 5000;
					msg.obj = data;
				}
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

			// 5002 also covers an empty request queue or a missing gid or inputData, since these
			// throw before any request is sent.
			msg.arg1 = 5002;
			return;
		}finally {
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
