/*
 * Once the pairing-code field holds exactly four characters, verifies the code and hides the soft
 * keyboard; the other two TextWatcher callbacks do nothing.
 */
package com.melridor.fit.activity;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

class XPinTextWatcher implements TextWatcher {

    final ConnectCareXStepPairing pairing;

    XPinTextWatcher(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // Checks the field's text rather than s; because of ==, every edit that returns to four
        // characters verifies again, e.g. a deleted and retyped last digit.
        if (pairing.pairingCodeInput.getText().toString().length() == 4) {
            pairing.verifyPairCode();
            InputMethodManager imm = (InputMethodManager) pairing.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Uses the field's window token to close the keyboard that XFocusListener forces open;
            // flag 0 sets no restriction.
            imm.hideSoftInputFromWindow(pairing.pairingCodeInput.getWindowToken(), 0);
        }
    }
}
