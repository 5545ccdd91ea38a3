/*
 * Dialog button handler that starts the activity's firmware update flow through onUpdateFirmware
 * with a null view, then dismisses the dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class UpdateFirmwareClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	UpdateFirmwareClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onUpdateFirmware(null);
		dialog.dismiss();
	}

}
