/*
 * Marks the clicked day index in EditAlarmActivity.repeatFlags; it only sets flags to true and
 * never clears one.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmDayClickListener implements
		android.content.DialogInterface.OnClickListener {
	AlarmDayClickListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.repeatFlags[which] = true;
	}
}
