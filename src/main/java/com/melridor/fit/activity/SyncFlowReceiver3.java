package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SyncFlowReceiver3 extends BroadcastReceiver {

	final CareXDeviceDetailActivity activity;

	SyncFlowReceiver3(CareXDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the sync-flow broadcast is handled, and the UI work is posted to the main thread.
		if (intent.getAction().equals("_SYNC_FLOW_BROADCAST_")) {

			activity.runOnUiThread(new SyncFlowUpdateTask2(this, intent));
		}
	}
}
