/*
 * Closes out a pull-to-refresh on the dashboard by scrolling the header by its own height and then
 * ending the refresh state.
 */
package com.melridor.fit.activity;

class HeaderRefreshRunnable implements Runnable {
    final DashboardActivity activity;

    HeaderRefreshRunnable(DashboardActivity activity) {
        this.activity = activity;
    }

    public void run() {
        activity.refreshableView.scrollHeader(activity.refreshableView.getHeaderHeight());
        activity.refreshableView.finishRefresh();
    }
}
