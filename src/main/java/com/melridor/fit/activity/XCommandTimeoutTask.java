/*
 * XPairingReceiver's commandTimeout: if no reply cancels it in time, it removes itself from
 * handler18 and shows the pairing-error dialog.
 */
package com.melridor.fit.activity;

class XCommandTimeoutTask implements Runnable {

    final XPairingReceiver receiver;

    XCommandTimeoutTask(XPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler18.removeCallbacks(receiver.commandTimeout);
        receiver.showPairingError();
    }
}
