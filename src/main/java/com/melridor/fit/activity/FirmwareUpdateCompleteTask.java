/*
 * Completion step of a firmware update, reading deviceRecord, deviceType, preferences and
 * updateFinished from CareFirmwareUpdateActivity. Each known device type string maps to a fixed
 * firmware version written into the record's JSON details. An unknown type leaves the stored
 * version unchanged but still clears the update flags.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.content.SharedPreferences;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.R;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a completed update. It saves the device settings, marks the firmware prompt, opens the
 * info screen and closes this activity.
 */
class FirmwareUpdateCompleteTask implements Runnable {
	final CareFirmwareUpdateActivity activity;
	
	FirmwareUpdateCompleteTask(final CareFirmwareUpdateActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void run() {
		activity.settingsHelper.dismiss();

		activity.progressText.setText(R.string.dfu_status_completed);
		// With no deviceRecord the JSON save is skipped, but the preference, the syncing flag and
		// the navigation below still run.
		if (activity.deviceRecord != null) {
			JSONObject jsonSetting;
			try {
				jsonSetting = new JSONObject(activity.deviceRecord.details);
				if (activity.deviceType.equals("MelriDor_CARE")){
					jsonSetting.put("firmwareVersion", "2.01.03");
				}else if(activity.deviceType.equals("MelriDor_CAREX")){
					jsonSetting.put("firmwareVersion", "2.01.03");
				}else if(activity.deviceType.equals("MelriDor_CAREONE")){
					jsonSetting.put("firmwareVersion", "1");
				}
				// The in-progress flag is cleared and askUpdateDFU set to 3 in the same save as
				// the version.
				jsonSetting.put("isUpdateingFirmware", false);
				jsonSetting.put("askUpdateDFU", 3);
				activity.deviceRecord.details = jsonSetting.toString();
				// If the details fail to parse, the catch skips this whole save, including both
				// flags.
				SyncFlow.dataManager.updateDevice(activity.deviceRecord, EditAction.modify);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		SharedPreferences.Editor prefsEditor = activity.preferences.edit();
		// Sets firmware_prompt to true; FirmwareWarringPromptTask sets the same key to false.
		prefsEditor.putBoolean("firmware_prompt", true);
		prefsEditor.commit();

		// Sets the shared AppConfig.syncing flag to true.
		AppConfig.syncing = true;
		
		// onBackPressed is called only when updateFinished is already set.
		if( activity.updateFinished ) {
			activity.onBackPressed();
		}
		
		activity.cancelNotification();
		
		// The info screen goes on to the success screen. SINGLE_TOP reuses it if it is already on top.
		activity.startActivity(new Intent(activity, CareFirmwareUpdateInfo.class)
		.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", activity.deviceType).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		// Closes this activity after launching the info screen.
		activity.finish();
	}
	
}
