/*
 * Key listener on the pairing-code field that runs verifyPairCode when Enter is pressed.
 */
package com.melridor.fit.activity;

import android.view.KeyEvent;
import android.view.View;

class XEnterKeyListener implements View.OnKeyListener {

    final ConnectCareXStepPairing pairing;

    XEnterKeyListener(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // The event action is not checked, so both the down and the up event of Enter verify; true
        // consumes the event, and other keys get false.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            pairing.verifyPairCode();
            return true;
        }
        return false;
    }
}
