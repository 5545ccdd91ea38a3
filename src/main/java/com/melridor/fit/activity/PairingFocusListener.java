/*
 * On each focus change of its view, asks the input method manager to show the soft keyboard for
 * pairCodeInput.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class PairingFocusListener implements View.OnFocusChangeListener {

    final ConnectCareStepPairing pairing;

    PairingFocusListener(ConnectCareStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager mgr = (InputMethodManager) pairing.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hasFocus is not checked, so this runs both on gaining and on losing focus; SHOW_FORCED
        // keeps the keyboard up until it is hidden explicitly.
        mgr.showSoftInput(pairing.pairCodeInput, InputMethodManager.SHOW_FORCED);
    }
}
