/*
 * Calls PacketBuilder.resetSecondaryLibrary when run; the pairing screen it stores is not used by
 * run.
 */
package com.melridor.fit.activity;

import com.melridor.command.PacketBuilder;

class XConnectTask implements Runnable {

    final ConnectCareXStepPairing pairing;

    XConnectTask(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void run() {
        PacketBuilder.resetSecondaryLibrary();
    }
}
