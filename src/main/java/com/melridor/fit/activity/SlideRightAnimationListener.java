/*
 * Mirror of the left-side listener: when the watched animation ends, the list slides in from the
 * right and the display is redrawn, while start and repeat events do nothing.
 */
package com.melridor.fit.activity;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melridor.fit.R;

class SlideRightAnimationListener implements Animation.AnimationListener {
    final DashboardActivity activity;

    SlideRightAnimationListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onAnimationStart(Animation animation) { }

    public void onAnimationEnd(Animation animation) {
        activity.listView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_in_right));
        // The redraw follows the start of the slide-in at once rather than waiting for it to end.
        activity.refreshDisplay();
    }

    public void onAnimationRepeat(Animation animation) { }
}
