package com.melridor.fitplus;

import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Makes the progress bar pulse while the app waits for a weight. Even ticks animate to 180 and odd
 * ticks to 0, each over 2000 ms. The task reposts itself every 2100 ms, so each animation ends
 * before the next one starts. It keeps running until animationTask is removed from
 * animationHandler, as the receiver, the timeout, the dialog and onDestroy do.
 */
class ProgressAnimationTask implements Runnable {
    final bleFitPlusActivity activity;

    ProgressAnimationTask(bleFitPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.tickCount % 2 == 0) {
            activity.progressAnimator = ObjectAnimator.ofInt(activity.progressBar, "progress", new int[]{180});
            activity.progressAnimator.setDuration(2000); //in milliseconds
            activity.progressAnimator.setInterpolator(new DecelerateInterpolator());
            activity.progressAnimator.start();
        } else {
            activity.progressAnimator = ObjectAnimator.ofInt(activity.progressBar, "progress", new int[]{0});
            activity.progressAnimator.setDuration(2000); //in milliseconds
            activity.progressAnimator.setInterpolator(new DecelerateInterpolator());
            activity.progressAnimator.start();
        }
        activity.tickCount++;
        activity.animationHandler.postDelayed(activity.animationTask, 2100);
    }
}
