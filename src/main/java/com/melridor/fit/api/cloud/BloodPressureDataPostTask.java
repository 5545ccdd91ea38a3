/*
 * Uploads blood pressure data for one account. The inputData object of the request at the head of
 * the shared client's queue is POSTed as a JSON string to the gid's bpData path. The outcome
 * reaches the first queued handler as a Message with what 5024: 5000 with the parsed reply in obj
 * on HTTP 200, 5001 with the status in arg2 otherwise, and 5002 on an exception.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class BloodPressureDataPostTask implements Runnable {
	final CloudClient cloudApi;

	BloodPressureDataPostTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}



	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5024;
		String Msg = "Post_blood_pressure_data_of_one_MelriDor_Account";

		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			String URI = String.format(
					"v20150615/fit/%s/bpData",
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
				JSONObject data = new JSONObject(cloudApi.restClient.getBody());

				msg.arg1 = 5000;
				msg.obj = data;
				cloudApi.logMessage("Data : " + data.toString());
			} else {
				HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Server Return Code : "
						+ cloudApi.restClient.getHttpStatusCode());

				msg.arg1 = 5001;
				// arg2 carries the raw HTTP status, so under the same 5001 code the handler can
				// still tell, for example, a 401 from a 500.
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
