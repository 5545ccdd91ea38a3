/*
 * Dialog button listener built with a CareDeviceDetailActivity; any button, whatever its which
 * value, dismisses the dialog that reported it.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

/**
 * Button handler that only closes its dialog.
 */
class CareDismissDialogClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	CareDismissDialogClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
