/*
 * Cancel handler for a dialog shown from AddWeightActivity that just dismisses the cancelled
 * dialog; the held activity is unused.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
	final AddWeightActivity activity;

	DismissOnCancelListener(AddWeightActivity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialog) {
		dialog.dismiss();
	}
}
