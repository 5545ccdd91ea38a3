/*
 * Posted on pairing.handler16 by StepPairingReceiver as its batteryTimeout; when it fires, it
 * unschedules itself and shows the pairing-error dialog.
 */
package com.melridor.fit.activity;

class BatteryTimeoutTask implements Runnable {

    final StepPairingReceiver receiver;

    BatteryTimeoutTask(StepPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler16.removeCallbacks(receiver.batteryTimeout);
        receiver.showPairingError();
    }
}
