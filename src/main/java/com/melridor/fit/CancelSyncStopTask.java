/*
 * Runnable that cancels the owner's pending settingTask on its handler, then reports a CareX sync
 * error.
 */
package com.melridor.fit;

class CancelSyncStopTask implements Runnable {

    final CareXReceiver owner;

    CancelSyncStopTask(CareXReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.removeCallbacks(owner.settingTask);
        SyncFlow.onCareXSyncError2();
    }
}
