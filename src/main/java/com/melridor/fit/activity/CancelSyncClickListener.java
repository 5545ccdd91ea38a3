/*
 * Dialog button handler that first closes the activity's settingsHelper and then dismisses the
 * dialog that was clicked.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CancelSyncClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	CancelSyncClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.settingsHelper.dismiss();
		dialog.dismiss();
	}
}
