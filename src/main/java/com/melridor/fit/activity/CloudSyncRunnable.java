/*
 * Starts a sync that covers the CareX band and the cloud when run; the activity it holds is not
 * used.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.SyncScope;

class CloudSyncRunnable implements Runnable {
    final CareXDeviceDetailActivity activity;

    CloudSyncRunnable(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        SyncFlow.startSync2(SyncScope.careXAndCloud);
    }
}
