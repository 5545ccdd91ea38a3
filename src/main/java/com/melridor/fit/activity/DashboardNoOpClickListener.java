/*
 * Does nothing on a dialog button tap, so any closing of the dialog is left to the dialog itself.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DashboardNoOpClickListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	DashboardNoOpClickListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) { }
}
