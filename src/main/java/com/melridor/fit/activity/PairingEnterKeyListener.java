/*
 * Key listener on the pairing-code field that runs code verification when Enter is pressed.
 */
package com.melridor.fit.activity;

import android.view.KeyEvent;
import android.view.View;

class PairingEnterKeyListener implements View.OnKeyListener {

    final ConnectCareStepPairing pairing;

    PairingEnterKeyListener(ConnectCareStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        // Only keyCode is tested, not the event action, so both the down and the up event of Enter
        // reach verifyPairingCode; returning true consumes them, while other keys get false and
        // keep normal handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            pairing.verifyPairingCode();
            return true;
        }
        return false;
    }
}
