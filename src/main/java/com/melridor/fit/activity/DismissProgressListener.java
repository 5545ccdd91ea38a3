/*
 * Dialog button handler that dismisses the dashboard's sharePopup, not the dialog passed in, and
 * then sets that field to null.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissProgressListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    DismissProgressListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.sharePopup.dismiss();
        activity.sharePopup = null;
    }
}
