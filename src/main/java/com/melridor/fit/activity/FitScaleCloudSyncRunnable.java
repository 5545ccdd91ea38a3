/*
 * Runnable that starts a sync limited to the fit scale and the cloud; the activity reference does
 * not change what is synced.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.SyncScope;

class FitScaleCloudSyncRunnable implements Runnable {
    final ConnectFitStepActivity activity;

    FitScaleCloudSyncRunnable(ConnectFitStepActivity activity) {
        this.activity = activity;
    }

    public void run() {
        SyncFlow.startSync2(SyncScope.fitScaleAndCloud);
    }
}
