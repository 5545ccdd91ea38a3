/*
 * Creates or updates devices for family members of the account named by gid. The head request's
 * inputData is POSTed to members/devices, the same path FamilyDeviceGetTask reads with GET. The
 * result goes to the first queued handler as a Message with what 5018, using 5000 (HTTP 200,
 * parsed reply in obj), 5001 (other status, in arg2) and 5002 (exception).
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class FamilyDeviceCreateTask implements Runnable {

	final CloudClient cloudApi;

	FamilyDeviceCreateTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}


	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5018;
		String Msg = "Create_or_update_family_member_device";
		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");

			String URI = String.format(
					"20140704/fit/%s/members/devices",
					cloudApi.requestQueue.get(0).getString(
							"gid"));

			cloudApi.restClient.postJSON(URI, cloudApi.requestQueue.get(0)
					.getJSONObject("inputData").toString());
			cloudApi.logMessage("POST URI: " + URI + ", data: "
					+ cloudApi.requestQueue.get(0)
							.getJSONObject("inputData")
							.toString());
			cloudApi.logMessage("Server Return Code : " + cloudApi.restClient.getHttpStatusCode());

			if (cloudApi.restClient.getHttpStatusCode() == 200) {
				// Only status 200 counts as success; another 2xx such as 201 falls to the 5001
				// branch with 201 in arg2.
				JSONObject data = new JSONObject(cloudApi.restClient.getBody());

				msg.arg1 = 5000;
				msg.obj = data;
				cloudApi.logMessage("Data : " + data.toString());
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

			msg.arg1 = 5002;
			return;
		}finally {
			// The handler is looked up only now, after the request, so whichever handler heads the
			// queue at completion receives the result.
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
