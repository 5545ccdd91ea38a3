/*
 * Posted on pairing.handler18 by XPairingReceiver as its batteryTimeout; when it fires, it
 * unschedules itself and shows the pairing-error dialog.
 */
package com.melridor.fit.activity;

class XBatteryTimeoutTask implements Runnable {

    final XPairingReceiver receiver;

    XBatteryTimeoutTask(XPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler18.removeCallbacks(receiver.batteryTimeout);
        receiver.showPairingError();
    }
}
