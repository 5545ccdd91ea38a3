/*
 * Dialog button handler that starts the dashboard's firmware update and then closes the dialog,
 * behaving exactly like ClearAndDismissListener.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ClearAndDismissAltListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    ClearAndDismissAltListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startFirmwareUpdate();
        dialogInterface.dismiss();
    }
}
