/*
 * XPairingReceiver's dataTimeout: when it fires, it unschedules itself from handler18 and shows
 * the pairing-error dialog.
 */
package com.melridor.fit.activity;

class XDataTimeoutTask implements Runnable {

    final XPairingReceiver receiver;

    XDataTimeoutTask(XPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler18.removeCallbacks(receiver.dataTimeout);
        receiver.showPairingError();
    }
}
