/*
 * Receiver that acts only after the idle alert screen has started exiting. A broadcast with action
 * Action_CareOne_DATA_Available_2 and type 800 marks the save as finished, cancels the save
 * timeout and closes the screen.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareOneIdleAlertDataReceiver extends BroadcastReceiver {

	final CareOneDeviceIdleAlertSetting setting;

	CareOneIdleAlertDataReceiver(final CareOneDeviceIdleAlertSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while the screen is not exiting are ignored entirely.
		if (setting.exiting) {
			String action = intent.getAction();

			if ("Action_CareOne_DATA_Available_2".equals(action)) {
				int type = intent.getIntExtra("Receive_CareOne_Type", -1);

				switch (type) {
				case 800:
					setting.finished = true;
					
					setting.handler8.removeCallbacks(setting.saveTimeout);
					
					setting.settingsHelper.dismiss();
					setting.onBackPressed();
					break;
				}
			}
			
			// Any broadcast seen while exiting that has not completed the save, whether it has
			// another action or another type, shows the sync-required dialog instead.
			if (setting.finished == false) {
				setting.showSyncRequiredDialog();
			}
		}

	}
}
