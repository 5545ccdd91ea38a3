/*
 * Smoothly scrolls the dashboard list to the row after the given position.
 */
package com.melridor.fit.activity;

class ScrollToPositionRunnable implements Runnable {
    final DashboardActivity activity;
    private final int position;

    ScrollToPositionRunnable(DashboardActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    public void run() {
        // For example, position 3 scrolls to row 4.
        activity.listView.smoothScrollToPosition(position + 1);
    }
}
