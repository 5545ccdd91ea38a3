/*
 * Receives sync-flow broadcasts for the fit-connect screen and hands each matching intent to a
 * SyncFlowUpdateRunnable on the UI thread.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectFitSyncFlowReceiver extends BroadcastReceiver {
    final ConnectFitStepActivity activity;

    ConnectFitSyncFlowReceiver(ConnectFitStepActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        // Other actions are dropped; runOnUiThread runs the task at once if already on the UI
        // thread, otherwise it queues it.
        if(intent.getAction().equals("_SYNC_FLOW_BROADCAST_"))
            activity.runOnUiThread(new SyncFlowUpdateRunnable(this, intent));
    }
}
