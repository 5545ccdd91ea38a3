/*
 * Broadcast receiver for CareDeviceDetailActivity that acts only on the "_SYNC_FLOW_BROADCAST_"
 * action, handing the intent to SyncStatusRunnable on the activity's UI thread and ignoring other
 * actions.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncFlowReceiver extends BroadcastReceiver {

    final CareDeviceDetailActivity activity;

    SyncFlowReceiver(CareDeviceDetailActivity paramCareDeviceDetailActivity)
    {
        this.activity = paramCareDeviceDetailActivity;
    }

    public void onReceive(Context paramContext, Intent paramIntent)
    {
      if (paramIntent.getAction().equals("_SYNC_FLOW_BROADCAST_"))
        this.activity.runOnUiThread(new SyncStatusRunnable(this, paramIntent));
    }
}
