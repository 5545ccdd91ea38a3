/*
 * Drives the alarm sync of DrugSettingActivity from device broadcasts, acting only while syncing
 * is set and the action matches; a missing type extra reads as -1, which matches no case.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DrugCareOneReceiver extends BroadcastReceiver {
	DrugCareOneReceiver(DrugSettingActivity activity) {
		this.activity = activity;
	}

	final DrugSettingActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.syncing) {
			if ("Action_CareOne_DATA_Available_2".equals(intent
					.getAction())) {
				int careOneTypeReceive = intent.getIntExtra(
						"Receive_CareOne_Type", -1);
				switch (careOneTypeReceive) {

				// Start again from the first alarm
				case 769:
					// Each reply cancels the pending syncTimeoutTask before the next send.
					activity.handler20
							.removeCallbacks(activity.syncTimeoutTask);
					activity.alarmIndex = 1;
					activity.sendAlarmAtIndex();
					break;

				// Send the next alarm, or finish once all are sent
				case 770: {
					activity.handler20
							.removeCallbacks(activity.syncTimeoutTask);
					// alarmIndex counts from 1 up to syncDelaySeconds; once that one is
					// acknowledged, the dialog closes and the activity finishes.
					if (activity.alarmIndex < activity.syncDelaySeconds) {
						activity.alarmIndex++;
						activity.sendAlarmAtIndex();
					} else {
						activity.settingsHelper.dismiss();
						activity.finish();
					}
					break;
				}

				}
			}
		}
	}
}
