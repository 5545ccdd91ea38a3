package com.melridor.fitplus;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Runs once, 15 s after the activity starts. If no weight has been received, or at least 10 reads
 * have been retried, it stops the progress pulse and shows the not-found dialog.
 */
class ConnectTimeoutTask implements Runnable {
    final bleFitPlusActivity activity;

    ConnectTimeoutTask(bleFitPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // 4770 equals notFoundDialogId (0x12A2), so onCreateDialog builds the not-found dialog,
        // which also releases the Bluetooth manager.
        if (activity.retryCount >= 10 || !activity.dataReceived) {
            activity.animationHandler.removeCallbacks(activity.animationTask);
            activity.progressAnimator = ObjectAnimator.ofInt(activity.progressBar, "progress",
                    new int[] { 0 });
            activity.progressAnimator.setDuration(2000); // in milliseconds
            activity.progressAnimator.setInterpolator(new DecelerateInterpolator());
            activity.progressAnimator.start();
            // the "scale not found" dialog
            activity.showDialog(4770);
        }
    }
}
