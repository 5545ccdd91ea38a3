/*
 * Dialog button handler that only dismisses the dialog and leaves the device record and the detail
 * screen unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class FitDeviceDetailDismissClickListener implements DialogInterface.OnClickListener {

	final FitDeviceDetailActivity activity;
	
	FitDeviceDetailDismissClickListener(FitDeviceDetailActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
