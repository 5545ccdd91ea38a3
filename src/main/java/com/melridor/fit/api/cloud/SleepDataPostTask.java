/*
 * Uploads sleep data for one account by POSTing the value stored under jobj in the head request of
 * the shared client's queue to the gid's care/sleep path. The outcome reaches the first queued
 * handler as a Message with what 5017. arg1 is 5000 plus the parsed reply in obj on HTTP 200, 5001
 * plus the status in arg2 otherwise, and 5002 on an exception.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class SleepDataPostTask implements Runnable {
	final CloudClient cloudApi;

	SleepDataPostTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5017;
		String Msg = "Post_SleepData";
		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			String URI = String.format("v20150615/" +
							"fit/%s/care/sleep",
					cloudApi.requestQueue.get(0).getString(
							"gid"));

			// Unlike the other upload tasks, the body comes from the jobj key and is passed as the
			// stored object rather than as a string; the log line below reads the same key with
			// getJSONObject.
			cloudApi.restClient.postJSON(URI, cloudApi.requestQueue.get(0).get(
					"jobj"));
			cloudApi.logMessage("POST URI: " + URI + ", data: "
					+ cloudApi.requestQueue.get(0).getJSONObject(
							"jobj").toString());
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
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
