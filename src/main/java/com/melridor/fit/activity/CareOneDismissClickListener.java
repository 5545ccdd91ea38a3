/*
 * Dialog button listener built with a CareOneDeviceDetailActivity; onClick ignores which button
 * was pressed and dismisses the dialog that reported it.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CareOneDismissClickListener implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	CareOneDismissClickListener(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog and does nothing else.
		dialog.dismiss();
	}

}
