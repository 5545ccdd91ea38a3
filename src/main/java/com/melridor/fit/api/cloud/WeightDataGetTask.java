/*
 * Fetches weight records for one account over the starttime to endtime range named in the head
 * request of the shared client's queue, using GET on the gid's weightData path. It reports to the
 * first queued handler as a Message with what 5003. arg1 is 5000 with the parsed body in obj on
 * HTTP 200, 5001 with the status in arg2 on other statuses, and 5002 on an exception.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;

class WeightDataGetTask implements Runnable {
	final CloudClient cloudApi;

	WeightDataGetTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5003;
		String Msg = "Get_weight_data_for_one_MelriDor_Account";
		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			String URI = String.format("20140704/fit/%s/weightData/%s/%s",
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
			// This runs after both returns, so the success, error and exception paths all notify
			// the handler, if one is queued, and then call onRequestFinished.
			if (cloudApi.handlerQueue.size() != 0 && cloudApi.handlerQueue.get(0) != null)
				cloudApi.handlerQueue.get(0).sendMessage(msg);
			cloudApi.onRequestFinished();
		}
	}

}
