/*
 * Sends a PUT of the inputData object from the head request of the shared client's queue to the
 * account's stepGoals path. It reports the outcome to the first queued handler as a Message with
 * what 5021. arg1 is 5000 with the parsed reply in obj on HTTP 200, 5001 with the status in arg2
 * for any other status, and 5002 on any exception.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class ActivityMetadataUpdateTask implements Runnable {
	final CloudClient cloudApi;

	ActivityMetadataUpdateTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5021;
		String Msg = "Create_or_update_activity_metatada_of_one_MelriDor_Account";

		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			// The gid of the queued request fills the path. A missing gid or an empty request
			// queue throws here and is reported as 5002.
			String URI = String.format(
					"20140704/fit/%s/care/activity/stepGoals",
					cloudApi.requestQueue.get(0).getString(
							"gid"));

			cloudApi.restClient.putJSON(URI, cloudApi.requestQueue.get(0)
					.getJSONObject("inputData").toString());
			cloudApi.logMessage("PUT URI: " + URI + ", data: "
					+ cloudApi.requestQueue.get(0)
							.getJSONObject("inputData")
							.toString());
			cloudApi.logMessage("Server Return Code : " + cloudApi.restClient.getHttpStatusCode());

			if (cloudApi.restClient.getHttpStatusCode() == 200) {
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
			// This block runs after either return, so every path notifies the handler if one is
			// queued; with none queued the message is dropped, but onRequestFinished is still
			// called.
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
