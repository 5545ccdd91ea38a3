/*
 * Dialog button handler that ends the dashboard's pull-to-refresh state and then performs a Back
 * press.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ResetAndBackListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    ResetAndBackListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The refresh is ended before the Back press, while the activity is still in front.
        activity.refreshableView.finishRefresh();
        activity.onBackPressed();
    }
}
