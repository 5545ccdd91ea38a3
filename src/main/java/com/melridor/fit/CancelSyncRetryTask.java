/*
 * Runnable that cancels the owner's pending timeSyncTask on its handler, then reports a CareX sync
 * error.
 */
package com.melridor.fit;

class CancelSyncRetryTask implements Runnable {

    final CareXReceiver owner;

    CancelSyncRetryTask(CareXReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.timeSyncTask);
        SyncFlow.onCareXSyncError2();
    }
}
