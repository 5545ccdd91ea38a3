package com.melridor.fit;

import java.util.TimerTask;

import com.melridor.fit.constant.CareCommand;

class SyncTimeoutTask extends TimerTask {

    @Override
    public void run() {
        // Each run counts one tick; at 300 ticks the sync is abandoned.
        ++SyncFlow.syncCounter;

        if (SyncFlow.syncCounter >= 300) {
            SyncFlow.onConnectionError("mSyncTimeCount = " + SyncFlow.syncCounter + ", sync is timeout");
            // The flag is set before the first progress update so that update sees the timeout,
            // and progress is refreshed again after the state is cleared.
            SyncFlow.isSyncTimeout = true;
            SyncFlow.updateProgress();
            SyncFlow.clearSyncState();
            SyncFlow.updateProgress();
        } else {
            // The step is read before the progress update: a step that ends while the update runs
            // (the cloud callback runs on another thread) is cleared on the next tick, after an
            // update has reported it at 100 with its error flags.
            CareCommand step = SyncFlow.syncStep;
            SyncFlow.updateProgress();

            // Before the limit, reaching success or failed also ends the sync and clears its
            // state.
            if (step == CareCommand.success || step == CareCommand.failed) {
                SyncFlow.onConnectionError("mSyncTimeCount = " + SyncFlow.syncCounter + ", break, syncStep = " + SyncFlow.syncStep);
                SyncFlow.clearSyncState();
                SyncFlow.updateProgress();
            }
        }
    }

}
