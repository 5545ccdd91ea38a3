/*
 * Runnable that cancels the owner's pending dataTask on its handler, then reports a CareX sync
 * error.
 */
package com.melridor.fit;

class CancelSyncFinishTask implements Runnable {

    final CareXReceiver owner;

    CancelSyncFinishTask(CareXReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.dataTask);
        SyncFlow.onCareXSyncError2();
    }
}
