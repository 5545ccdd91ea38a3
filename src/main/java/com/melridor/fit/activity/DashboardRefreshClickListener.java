/*
 * View click handler that opens the dashboard's share dialog, passing false as its only argument.
 */
package com.melridor.fit.activity;

import android.view.View;

class DashboardRefreshClickListener implements View.OnClickListener {
    final DashboardActivity activity;

    DashboardRefreshClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.showShareDialog(false);
    }
}
