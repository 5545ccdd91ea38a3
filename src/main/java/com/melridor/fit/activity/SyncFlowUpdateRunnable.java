/*
 * Applies one sync-flow broadcast to the fit-connect screen. It reads progress and status flags
 * from the extras and logs them. Then it finishes the activity, asks for Bluetooth, or reports a
 * scale error.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melridor.fit.R;

class SyncFlowUpdateRunnable implements Runnable {
	final ConnectFitSyncFlowReceiver receiver;
	private final Intent intent;

	SyncFlowUpdateRunnable(ConnectFitSyncFlowReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	public void run() {
		Bundle bundle = intent.getExtras();
		int progress = bundle.getInt("_SYNC_FLOW_PROGRESS_");
		// Missing flags default to not syncing, no timeout, Bluetooth enabled and no scale error,
		// so an intent that carries only progress makes the activity finish.
		boolean syncing = bundle.getBoolean("_SYNC_FLOW_IS_SYNCING_", false);
		boolean timeout = bundle.getBoolean("_SYNC_FLOW_IS_SYNC_TIMEOUT_", false);
		boolean bleEnabled = bundle.getBoolean("_SYNC_FLOW_IS_BLE_ENABLED_", true);
		boolean scaleError = bundle.getBoolean("_SYNC_FLOW_IS_FIT_SCALE_ERROR_", false);

		receiver.activity.logMessage((new StringBuilder("progress = ")).append(progress).append(", isSyncing = ").append(syncing).append(", isSyncTimeout = ").append(timeout).append(", isBleEnabled = ").append(bleEnabled).toString());

		// Progress below 100 while syncing without a timeout changes nothing beyond the log line.
		if(timeout || !syncing) {
			receiver.activity.settingsHelper.dismiss();
			receiver.activity.finish();
		}else if(progress == 100) {
			receiver.activity.settingsHelper.dismiss();

			if(!bleEnabled) {
				// Ask the user to turn Bluetooth on
				Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
				// The user's answer returns to the activity's onActivityResult with request code
				// 8193, and the activity is not finished in the meantime.
				receiver.activity.startActivityForResult(enableBtIntent, 8193);
			} else if(scaleError) {
				Toast.makeText(receiver.activity, R.string.string_connect_fit_connect_fail, Toast.LENGTH_SHORT).show();
				receiver.activity.logError(receiver.activity.getString(R.string.string_device_find_error), null, receiver.activity);
			} else {
				receiver.activity.finish();
			}
		}
	}
}
