/*
 * Turns cloud request results, delivered as Messages, into SyncFlow calls. arg1 gives the outcome.
 * For 5001 the request id is logged with arg2 as the HTTP status code and the internet reminder
 * runs. For 5002 an unknown error is reported. Any other value is handled as a response carrying a
 * JSONObject in obj. For those, what names the request: some codes pass the raw JSON to a SyncFlow
 * fetch method, and others parse it through FitUtils into timestamps, product lines, dates or a
 * success flag for the matching callback. Codes not listed are ignored.
 */
package com.melridor.fit;

import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class ResponseHandler extends Handler {

	@Override
	public void handleMessage(Message message) {

		if (message.arg1 == 5001) {
			SyncFlow.logSyncMessage("Request " + message.what + " HttpStatusCode = "
					+ message.arg2);
			SyncFlow.checkInternetReminder();
		} else if (message.arg1 == 5002) {
			SyncFlow.onUnknownError("Request_RESULT_UNKNOW_ERROR", null,
					SyncFlow.getContext());
		} else {

			// Every message that reaches this branch must carry a JSONObject in obj, or this cast
			// throws.
			JSONObject jsonObj = (JSONObject) message.obj;

			switch (message.what) {
			case 5003:
				SyncFlow.fetchWeightRecords(jsonObj);
				break;

			case 5004:
				SyncFlow.onMemberDataUpdated(
						FitUtils.parseRecordTimestampsA(jsonObj));
				break;

			case 5005:

				SyncFlow.onWeightDataDeleted(FitUtils
						.isSuccessful((JSONObject) message.obj));
				break;

			case 5006:

				try {
					// A missing returnData object throws JSONException, which is reported with the
					// exception attached.
					JSONObject main = jsonObj.getJSONObject("returnData");
					// memberID is read as text and parsed to a long; a missing or non-numeric
					// value makes Long.valueOf throw NumberFormatException, reported below without
					// the exception.
					long sgid = Long.valueOf(main.optString("memberID"));
					SyncFlow.onMemberIdReceived(sgid);
				} catch (JSONException e) {
					SyncFlow.onUnknownError("SCALE100_PAREQUEST_Handler", e,
							SyncFlow.getContext());
				} catch (NumberFormatException e) {
					SyncFlow.onUnknownError("SCALE100_PAREQUEST_Handler", null,
							SyncFlow.getContext());
				}
				break;

			case 5007:
				SyncFlow.onFamilyProfilesReceived(jsonObj);
				break;

			case 5008:
				SyncFlow.onFamilyProfilesModified(FitUtils
						.isSuccessful((JSONObject) message.obj));
				break;

			case 5009:
				SyncFlow.onFamilyProfilesDeleted((Boolean) FitUtils
						.isSuccessful((JSONObject) message.obj));
				break;

			case 5014:
				SyncFlow.fetchBloodPressureRecords(jsonObj);
				break;

			case 5015:
				SyncFlow.onCareDataSynced(FitUtils
						.parseRecordTimestampsC(jsonObj));
				break;

			case 5016:
				SyncFlow.fetchActivityRecords(jsonObj);
				break;

			case 5017:
				SyncFlow.onCareOneDataSynced(FitUtils
						.parseRecordTimestampsB(jsonObj));
				break;

			case 5018:
				SyncFlow.onSleepDataSynced(FitUtils
						.parseProductLines(jsonObj));
				break;

			case 5019:
				SyncFlow.fetchDeviceSettings(jsonObj);
				break;

			case 5020:
				SyncFlow.onDeviceListSynced(FitUtils
						.parseProductLines(jsonObj));
				break;

			case 5021:
				SyncFlow.onSportDataSynced(FitUtils
						.parseRecordDates(jsonObj));
				break;
				
			case 5022:
				SyncFlow.fetchOtherRecords(jsonObj);
				break;
				
			case 5023:
				SyncFlow.fetchStepRecords(jsonObj);
				break;
				
			case 5024:
				SyncFlow.onBloodPressureSynced(
						FitUtils.parseRecordTimestampsD(jsonObj));
				break;
				
			case 5025:
				SyncFlow.onBloodPressureDataDeleted((Boolean) FitUtils
						.isSuccessful((JSONObject) message.obj));
				break;
			}
		}

	}
}
