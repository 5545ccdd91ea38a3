/*
 * Dialog button handler that only closes the dialog it belongs to, so the tap leaves
 * AddWhichDeviceActivity as it was.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AddWhichDeviceCancelListener implements DialogInterface.OnClickListener {
	final AddWhichDeviceActivity activity;

	AddWhichDeviceCancelListener(AddWhichDeviceActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
