/*
 * OK button of the pairing-error dialog built by StepPairingReceiver; pressing it runs the pairing
 * screen's onBackPressed to leave the screen.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final StepPairingReceiver receiver;

    ExitDialogClickListener(StepPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        receiver.pairing.onBackPressed();
    }
}
