/*
 * Runs the pairing activity's onResume again on each touch event, then returns false so the view
 * still handles the touch itself.
 */
package com.melridor.fit.activity;

import android.view.MotionEvent;
import android.view.View;

class PairingTouchListener implements View.OnTouchListener {

    final ConnectCareStepPairing pairing;

    PairingTouchListener(ConnectCareStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        pairing.onResume();
        return false;
    }
}
