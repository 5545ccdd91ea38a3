/*
 * Copies each checkbox of the repeat-days dialog into EditAlarmActivity.repeatFlags, which
 * AlarmRepeatOkListener encodes into repeatDays.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmDaysMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	AlarmDaysMultiChoiceListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// Only indexes 0 to 6 are stored and any other which is ignored, so repeatFlags needs at
		// least seven slots.
		switch (which) {
		case 0:
			activity.repeatFlags[0] = (isChecked) ? true : false;
			break;

		case 1:
			activity.repeatFlags[1] = (isChecked) ? true : false;
			break;

		case 2:
			activity.repeatFlags[2] = (isChecked) ? true : false;
			break;

		case 3:
			activity.repeatFlags[3] = (isChecked) ? true : false;
			break;

		case 4:
			activity.repeatFlags[4] = (isChecked) ? true : false;
			break;

		case 5:
			activity.repeatFlags[5] = (isChecked) ? true : false;
			break;

		case 6:
			activity.repeatFlags[6] = (isChecked) ? true : false;
			break;
		}
	}
}
