package com.melridor.fitplus;

import android.content.Intent;

import com.melridor.fit.activity.DashboardActivity;

/**
 * Ends a successful weighing. It opens the dashboard as single-top with isWeightCompleted set,
 * sets the dashboard's static weightCompleted flag, and then leaves this screen as if back had
 * been pressed.
 */
class OpenDashboardTask implements Runnable {
    final bleFitPlusActivity activity;

    OpenDashboardTask(bleFitPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startActivity(
                new Intent().setClass(activity, DashboardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        .putExtra("isWeightCompleted", true));
        DashboardActivity.weightCompleted = true;
        activity.onBackPressed();
    }
}
