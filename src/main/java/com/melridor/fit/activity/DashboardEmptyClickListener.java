/*
 * Dialog button handler with an empty body; on an AlertDialog button the dialog still closes
 * through its own handling.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DashboardEmptyClickListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    DashboardEmptyClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) { }
}
