/*
 * Dialog button handler that only dismisses its dialog, leaving the dashboard's state as it was
 * before the tap.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissOnlyListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

	DismissOnlyListener(DashboardActivity dashboardActivity) {
		this.activity = dashboardActivity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
