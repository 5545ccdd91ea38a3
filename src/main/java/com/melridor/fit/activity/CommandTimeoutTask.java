/*
 * StepPairingReceiver's commandTimeout: when no reply arrives in time, it removes itself from
 * handler16 and shows the pairing-error dialog.
 */
package com.melridor.fit.activity;

class CommandTimeoutTask implements Runnable {

    final StepPairingReceiver receiver;

    CommandTimeoutTask(StepPairingReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.pairing.handler16.removeCallbacks(receiver.commandTimeout);
        receiver.showPairingError();
    }
}
