/*
 * Dismisses a dialog when it is cancelled, holding the AddWeightActivity it was created for.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AddWeightCancelListener implements DialogInterface.OnCancelListener {
	final AddWeightActivity activity;
	
	AddWeightCancelListener(final AddWeightActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}

}
