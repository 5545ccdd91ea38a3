/*
 * Listens for sync progress broadcasts and passes each matching intent to a SyncFlowTask, which
 * runs on the dashboard's UI thread.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncFlowBroadcastReceiver extends BroadcastReceiver
{
	final DashboardActivity activity;

    SyncFlowBroadcastReceiver(DashboardActivity dashboardactivity)
    {
        super();
        activity = dashboardactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Only the "_SYNC_FLOW_BROADCAST_" action is handled; other actions are dropped.
        if(intent.getAction().equals("_SYNC_FLOW_BROADCAST_"))
        {
            activity.runOnUiThread(new SyncFlowTask(this, intent));
        }
    }
}
