/*
 * Runnable wrapper around refreshDashboardView, so a dashboard redraw can be posted to a handler
 * or thread.
 */
package com.melridor.fit.activity;

class DashboardRefreshRunnable implements Runnable {
    final DashboardActivity activity;

    DashboardRefreshRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshDashboardView();
    }
}
