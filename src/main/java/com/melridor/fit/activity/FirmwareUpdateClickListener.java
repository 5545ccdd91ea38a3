/*
 * Dialog button handler that asks the activity to update the firmware, passing null as the view,
 * and then dismisses the dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class FirmwareUpdateClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	FirmwareUpdateClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.onUpdateFirmware(null);
		dialog.dismiss();
	}
}
