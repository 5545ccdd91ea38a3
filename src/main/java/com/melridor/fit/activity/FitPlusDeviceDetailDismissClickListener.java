/*
 * Dialog button handler that only dismisses its dialog; this choice changes no device data.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class FitPlusDeviceDetailDismissClickListener implements DialogInterface.OnClickListener {

	final FitPlusDeviceDetailActivity activity;
	
	FitPlusDeviceDetailDismissClickListener(FitPlusDeviceDetailActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
