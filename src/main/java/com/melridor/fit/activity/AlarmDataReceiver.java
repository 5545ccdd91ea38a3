/*
 * Broadcast receiver for the alarm setting screen that hands each incoming intent to the activity
 * and then asks the activity to process it.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AlarmDataReceiver extends BroadcastReceiver {

	final CareTypeAlarmSettingBaseActivity activity;

	AlarmDataReceiver(CareTypeAlarmSettingBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored before the callback so that onDataReceived can read this intent from the shared
		// field.
		activity.receivedIntent = intent;

		activity.onDataReceived();
	}
}
