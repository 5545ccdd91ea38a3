/*
 * Calls PacketBuilder.resetFitLibrary when run; the pairing screen it stores is not used by run.
 */
package com.melridor.fit.activity;

import com.melridor.command.PacketBuilder;

class StepPairingStopTask implements Runnable {

    final ConnectCareStepPairing pairing;

    StepPairingStopTask(ConnectCareStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void run() {
        PacketBuilder.resetFitLibrary();
    }
}
