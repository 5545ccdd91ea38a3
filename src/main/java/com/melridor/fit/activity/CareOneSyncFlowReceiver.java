/*
 * Passes each broadcast with the "_SYNC_FLOW_BROADCAST_" action to SyncFlowUpdateTask, which runs
 * on the activity's UI thread and updates the views there.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareOneSyncFlowReceiver extends BroadcastReceiver {
	final CareOneDeviceDetailActivity activity;
	
	CareOneSyncFlowReceiver(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals("_SYNC_FLOW_BROADCAST_")) {
			activity.runOnUiThread(new SyncFlowUpdateTask(CareOneSyncFlowReceiver.this, intent));
		}
	}
	
}
