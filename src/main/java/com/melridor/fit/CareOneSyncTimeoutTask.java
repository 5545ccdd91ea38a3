/*
 * Cancels SyncFlow.syncTimeoutTask on the main handler, then reports a CareOne sync error.
 */
package com.melridor.fit;

class CareOneSyncTimeoutTask implements Runnable {

    CareOneSyncTimeoutTask() {
    }

    @Override
    public void run() {
        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);
        SyncFlow.onCareOneSyncError2();
    }
}
