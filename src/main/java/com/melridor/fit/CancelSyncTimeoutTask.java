/*
 * Runnable that cancels the owner's pending retryTask on its handler, then reports a CareX sync
 * error.
 */
package com.melridor.fit;

class CancelSyncTimeoutTask implements Runnable {

    final CareXReceiver owner;

    CancelSyncTimeoutTask(CareXReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.retryTask);
        SyncFlow.onCareXSyncError2();
    }
}
