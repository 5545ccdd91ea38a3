/*
 * Click handler for an EditAlarmActivity dialog that changes nothing, so repeatFlags keeps
 * whatever was toggled before.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmRepeatCancelListener implements DialogInterface.OnClickListener {
	AlarmRepeatCancelListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Nothing
	}
}
