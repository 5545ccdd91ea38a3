/*
 * Delivers the results of numbered requests to BaseActivity on the thread of the handler's Looper.
 * A message whose arg1 marks an error is reported or logged. Any other message carries a
 * JSONObject in obj, and what selects both the FitUtils parser and the activity callback that
 * receives a parsed list, a success flag or the raw JSON.
 */
package com.melridor.fit.activity;

import android.os.Handler;
import android.os.Message;

import com.melridor.fit.FitUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class BaseActivityHandler extends Handler {
	BaseActivityHandler(BaseActivity activity) {
		this.activity = activity;
	}

	final BaseActivity activity;

	@Override
	public void handleMessage(final android.os.Message msg) {
		// arg1 5001: request failed with an HTTP status, 5002: unknown error
		if (msg.arg1 == 5001) {
			// A failed request is shown with its code and HTTP status, and onDataChanged is still
			// called, unlike the unknown-error branch, which only logs.
			activity.showMessage("Request " + msg.what + " HttpStatusCode = "
					+ String.valueOf(msg.arg2));
			activity.onDataChanged();
		} else if (msg.arg1 == 5002) {
			
			activity.logError("Request_RESULT_UNKNOW_ERROR", null, this.activity);
		} else {

			// obj must be a JSONObject or null here, since any other type throws
			// ClassCastException; codes with no case below are ignored.
			JSONObject jObj = (JSONObject) msg.obj;
			switch (msg.what) {
			case 5018:
				activity.onGet_reminders(FitUtils.parseProductLines(jObj));
				break;

			case 5021:

				activity.onGet_profile(FitUtils.parseRecordDates(jObj));
				break;

			// This code and 5008, 5009 and 5025 differ only in which flag callback receives the
			// isSuccessful result.
			case 5005:
				activity.onFlagResult(Boolean.valueOf(FitUtils
						.isSuccessful((JSONObject) msg.obj)));
				break;

			case 5008:
				activity.onFlagResult2(Boolean.valueOf(FitUtils
						.isSuccessful((JSONObject) msg.obj)));
				break;
			case 5009:
				activity.onFlagResult3(Boolean.valueOf(FitUtils
						.isSuccessful((JSONObject) msg.obj)));
				break;

			case 5004:

				ArrayList<HashMap<String, String>> recordTimestampsA = FitUtils
						.parseRecordTimestampsA(jObj);
				activity.onGet_records(recordTimestampsA);
				break;
			case 5015:

				activity.onGet_measurements(FitUtils.parseRecordTimestampsB(jObj));
				break;
			case 5017:

				activity.onGet_device_data(FitUtils.parseRecordTimestampsC(jObj));
				break;
			case 5024:

				activity.onGet_setting(FitUtils.parseRecordTimestampsD(jObj));
				break;

			case 5006:
				try {
					// A missing or non-numeric memberID is logged, as is a JSON error.
					long memberID = Long
							.valueOf(jObj.getJSONObject("returnData")
									.optString("memberID"));
					activity.onLongResult(Long.valueOf(memberID));
				} catch (JSONException e) {
					activity.logError("SCALE100_PAREQUEST_Handler", e, this.activity);
				} catch (NumberFormatException e) {
					activity.logError("SCALE100_PAREQUEST_Handler", null, this.activity);
				}
				break;

			case 5020:
				activity.onDownloadResult(FitUtils.parseProductLines(jObj));
				break;

			// These codes hand the raw JSON to the activity, which does its own parsing.
			case 5003:
				activity.loadFamilyMemberData(jObj);
				break;

			case 5007:
				activity.saveFamilyMembers(jObj);
				break;
				
			case 5022: 				
				activity.loadProfileData(jObj);
				break;
				
			case 5023: 
				activity.loadSettingsData(jObj);
				break;
				
			case 5025:
				activity.onFlagResult4(Boolean.valueOf(FitUtils.isSuccessful((JSONObject) msg.obj)));
				break;
				
			case 5014:
				activity.loadMeasurementData(jObj);				
				break;
			case 5016:
				activity.loadDeviceData(jObj);
				break;
			case 5019:
				activity.loadReminderData(jObj);
				break;
			}
		}
	}
}
