/*
 * Stores the picked time as seconds after midnight, so 7:30 gives (7 * 60 + 30) * 60 = 27000, and
 * shows it through formatTime.
 */
package com.melridor.fit.activity;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class AlarmTimeListener implements TimePickerDialog.OnTimeSetListener {
	AlarmTimeListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		activity.timestamp = (hour * 60 + minute) * 60;
		activity.timeView.setText(activity.formatTime(activity.timestamp));
	}
}
