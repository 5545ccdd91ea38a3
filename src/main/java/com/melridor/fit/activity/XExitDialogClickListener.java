/*
 * OK button of XPairingReceiver's error dialog; pressing it runs the pairing screen's
 * onBackPressed to leave the screen.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class XExitDialogClickListener implements DialogInterface.OnClickListener {

    final XPairingReceiver receiver;

    XExitDialogClickListener(XPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        receiver.pairing.onBackPressed();
    }
}
