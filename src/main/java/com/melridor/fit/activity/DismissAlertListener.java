/*
 * Closes the dialog whose button was tapped and has no other effect on the dashboard.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissAlertListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    DismissAlertListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
