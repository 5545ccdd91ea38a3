/*
 * On a dialog button tap, starts the dashboard's firmware update first and only afterwards
 * dismisses the dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ClearAndDismissListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	ClearAndDismissListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		activity.startFirmwareUpdate();
		dialogInterface.dismiss();
	}
}
