package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissClickListener2 implements DialogInterface.OnClickListener {
	final CareOneDeviceDetailActivity activity;
	
	DismissClickListener2(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Closes the dialog and does nothing else.
		dialog.dismiss();
	}

}
