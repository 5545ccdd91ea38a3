/*
 * StepPairingReceiver's dataTimeout: if it is not cancelled within its delay, it unschedules
 * itself and shows the pairing-error dialog.
 */
package com.melridor.fit.activity;

class DataTimeoutTask implements Runnable {

    final StepPairingReceiver receiver;

    DataTimeoutTask(StepPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler16.removeCallbacks(receiver.dataTimeout);
        receiver.showPairingError();
    }
}
