/*
 * UI-thread step posted by ErrorBarListener that reaches the dashboard through the listener's
 * activity field and hides the error bar view.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.melridor.fit.R;

class HideErrorBarRunnable implements Runnable {
    final ErrorBarListener owner;

    HideErrorBarRunnable(ErrorBarListener listener) {
        this.owner = listener;
    }

    /**
     * GONE, so the bar also stops taking layout space.
     */
    public void run() {
        ((LinearLayout) owner.activity.findViewById(R.id.llErrorBar)).setVisibility(View.GONE);
    }
}
