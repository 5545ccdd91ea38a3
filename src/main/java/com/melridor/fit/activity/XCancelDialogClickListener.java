/*
 * Dialog button listener that shows settingsHelper with false and then calls sendPairingRequest,
 * starting the pairing request again.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class XCancelDialogClickListener implements DialogInterface.OnClickListener {

    final ConnectCareXStepPairing pairing;

    XCancelDialogClickListener(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        pairing.settingsHelper.show(false);
        pairing.sendPairingRequest();
    }
}
