/*
 * Dialog button handler that only closes the dialog; the stored activity reference is never read.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AddWhichDeviceDismissListener implements DialogInterface.OnClickListener {
	final AddWhichDeviceActivity activity;
	AddWhichDeviceDismissListener(AddWhichDeviceActivity a) {
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
