/*
 * Dialog button handler that re-runs the dashboard's app update check, but only while the
 * activity's updateCheckPending flag is true.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ConditionalRefreshListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    ConditionalRefreshListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        if(activity.updateCheckPending)
            activity.checkAppUpdate();
    }
}
