/*
 * Runnable that cancels the owner's pending peripheralTask on its handler, then reports a CareX
 * sync error.
 */
package com.melridor.fit;

class CancelSyncStartTask implements Runnable {

    final CareXReceiver owner;

    CancelSyncStartTask(CareXReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.peripheralTask);
        SyncFlow.onCareXSyncError2();
    }
}
