/*
 * Dialog click handler whose body is empty, so pressing its button only does what the dialog does
 * by itself.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConfirmNoOpListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	ConfirmNoOpListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
	}
}
