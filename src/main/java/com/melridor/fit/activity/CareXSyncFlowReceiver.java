/*
 * Receiver for sync-flow broadcasts on the CareX detail screen. Matching intents are passed to a
 * task that runs on the UI thread, because that task updates dialogs and views.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareXSyncFlowReceiver extends BroadcastReceiver {

	final CareXDeviceDetailActivity activity;

	CareXSyncFlowReceiver(CareXDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getAction is called directly, so a broadcast without an action would throw here.
		if (intent.getAction().equals("_SYNC_FLOW_BROADCAST_")) {

			activity.runOnUiThread(new CareXSyncFlowUpdateTask(this, intent));
		}
	}
}
