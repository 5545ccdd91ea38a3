/*
 * On each touch event, runs the pairing activity's onResume again, then returns false so the view
 * still handles the touch normally.
 */
package com.melridor.fit.activity;

import android.view.MotionEvent;
import android.view.View;

class XTouchListener implements View.OnTouchListener {

    final ConnectCareXStepPairing pairing;

    XTouchListener(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pairing.onResume();
        return false;
    }
}
