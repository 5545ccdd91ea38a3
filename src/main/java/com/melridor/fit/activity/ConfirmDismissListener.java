/*
 * Dialog button handler whose only effect is dismissing the dialog that was clicked, leaving the
 * dashboard unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	ConfirmDismissListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
