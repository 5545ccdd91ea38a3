/*
 * Click handler for an EditAlarmActivity dialog that ignores every click; the stored activity is
 * never read.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmDialogNoopListener implements DialogInterface.OnClickListener {
	AlarmDialogNoopListener(EditAlarmActivity activity) {
		this.activity = activity;
	}

	final EditAlarmActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Noop
	}
}
