/*
 * Stores the current time under the "isTip" preference, then dismisses the dashboard's sharePopup
 * and sets it to null.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.DialogInterface;

class SaveTipDismissListener implements DialogInterface.OnClickListener {
	final DashboardActivity activity;

    SaveTipDismissListener(DashboardActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		// commit writes synchronously on the calling thread, and the stored value is milliseconds
		// since the epoch.
		activity.getSharedPreferences("isTip", Context.MODE_PRIVATE).edit().putLong("isTip", System.currentTimeMillis()).commit();
		activity.sharePopup.dismiss();
        activity.sharePopup = null;
	}
}
