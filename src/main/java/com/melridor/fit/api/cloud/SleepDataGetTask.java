/*
 * Fetches sleep records for one account over the starttime to endtime range of the head request in
 * the shared client's queue. It reports them to the first queued handler as a Message with what
 * 5016. arg1 is 5000 with the parsed JSON body in obj on HTTP 200, 5001 with the status in arg2 on
 * any other status, and 5002 when reading the request, sending it or parsing the reply throws.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class SleepDataGetTask implements Runnable {
	final CloudClient cloudApi;

	SleepDataGetTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}



	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5016;
		String Msg = "Get_sleep_data_for_one_MelriDor_Account";
		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			// Start and end are form-encoded in UTF-8, so a space becomes + and a colon becomes
			// %3A and neither can break the path; gid goes in as is.
			String URI = String.format("v20150615/fit/%s/care/sleep/%s/%s",
					cloudApi.requestQueue.get(0).getString(
							"gid"),
					java.net.URLEncoder.encode(cloudApi.requestQueue.get(0)
							.getString("starttime"),
							"UTF-8"), java.net.URLEncoder.encode(
							cloudApi.requestQueue.get(0).getString(
									"endtime"),
							"UTF-8"));

			cloudApi.restClient.get(URI);
			cloudApi.logMessage("GET URI: " + URI);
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
