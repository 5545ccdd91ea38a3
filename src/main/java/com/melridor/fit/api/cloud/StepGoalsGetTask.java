/*
 * Reads an account's activity step goals for the year up to now and passes them to the first
 * queued handler as a Message with what 5022. Only gid is taken from the head request in the
 * shared client's queue. The date range is computed here from the current clock and formatted with
 * AppConfig.dateTimeFormat. arg1 is 5000 with the parsed JSON in obj on HTTP 200, 5001 with the
 * status in arg2 otherwise, and 5002 on an exception.
 */
package com.melridor.fit.api.cloud;

import android.os.Message;

import java.util.Date;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;

class StepGoalsGetTask implements Runnable {
	final CloudClient cloudApi;

	StepGoalsGetTask(CloudClient cloudApi) {
		this.cloudApi = cloudApi;
	}

	@Override
	public void run() {
		Message msg = new Message();
		msg.what = 5022;
		String Msg = "Get_step_goals_of_activity_for_one_MelriDor_Account";

		try {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, Msg + "Start");
			cloudApi.logMessage(Msg + " start");
			Date eDate = new Date();
			Date sDate = new Date();
			// Both Date objects take the current clock, so the range ends now and starts at the
			// same time of day one year earlier.
			sDate.setYear(sDate.getYear() - 1);	// retrieve for latest 1 year
			// The formatted dates are form-encoded in UTF-8 so any spaces or colons they contain
			// become + and %3A in the path.
			String URI = String.format(
					"20140704/fit/%s/care/activity/stepGoals/%s/%s",
					cloudApi.requestQueue.get(0).getString(
							"gid"),
					java.net.URLEncoder.encode(
							AppConfig.dateTimeFormat.format(sDate), "UTF-8"),
					java.net.URLEncoder.encode(
							AppConfig.dateTimeFormat.format(eDate), "UTF-8"));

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
