/*
 * Drives the alarm sync of DrugSettingActivity from Care X broadcasts, acting only while syncing
 * is set and the action matches. Replies restart or advance the sequence; after the last alarm a
 * closing command is sent, and reply 33 ends the activity.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareXProfile;

class DrugCareReceiver extends BroadcastReceiver {
	DrugCareReceiver(DrugSettingActivity activity) {
		this.activity = activity;
	}

	final DrugSettingActivity activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (activity.syncing) {
			if ("Action_Care_X_DATA_Available".equals(intent
					.getAction())) {
				int careTypeReceive = intent.getIntExtra(
						"Receive_Care_Type", -1);
				switch (careTypeReceive) {

				// Send the next alarm, or request the final reply once all are sent
				case 18: {
					// The pending timeout is cancelled on each reply, so it cannot fire after a
					// prompt answer.
					activity.handler20
							.removeCallbacks(activity.syncTimeoutTask);
					if (activity.alarmIndex < activity.syncDelaySeconds) {
						activity.alarmIndex++;
						activity.sendAlarmAtIndex();
					} else {
						// Rather than finishing here, the closing command is sent and the timeout
						// re-armed for 3000 ms, so a missing final reply leaves syncTimeoutTask to
						// run.
						CareXProfile.profile.sendCommand(PacketBuilder
								.buildCommandPacketAlt(CareXProfile.profile.getSessionId()));
						activity.handler20.postDelayed(
								activity.syncTimeoutTask, 3000);
					}
					break;
				}

				// Start again from the first alarm
				case 19:
					activity.handler20
							.removeCallbacks(activity.syncTimeoutTask);
					activity.alarmIndex = 1;
					activity.sendAlarmAtIndex();
					break;

				// All done
				case 33:
					activity.handler20
							.removeCallbacks(activity.syncTimeoutTask);
					// The progress dialog is dismissed before the activity closes.
					activity.settingsHelper.dismiss();
					activity.finish();
					break;

				}
			}
		}
	}
}
