package com.melridor.fit;

class SyncTimeoutTask2 implements Runnable {

    SyncTimeoutTask2() {
    }

    @Override
    public void run() {
        // Cancels any queued SyncFlow.syncTimeoutTask before reporting the CareOne failure, so
        // that copy cannot fire a second report.
        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);
        SyncFlow.onCareOneSyncError2();
    }
}
