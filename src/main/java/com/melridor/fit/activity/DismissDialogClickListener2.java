package com.melridor.fit.activity;

import android.content.DialogInterface;

/**
 * Button handler that only closes its dialog.
 */
class DismissDialogClickListener2 implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	DismissDialogClickListener2(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
