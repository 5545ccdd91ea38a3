/*
 * Applies one sync-flow progress broadcast to the CareX detail screen on the UI thread. It reads
 * the progress and status flags from the intent extras, dismisses a pending reconnect dialog, and
 * refreshes the device info.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

class CareXSyncFlowUpdateTask implements Runnable {

	final CareXSyncFlowReceiver receiver;
	private final Intent intent;

	CareXSyncFlowUpdateTask(CareXSyncFlowReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	@Override
	public void run() {
		Bundle data = intent.getExtras();
		int progress = data.getInt("_SYNC_FLOW_PROGRESS_");
		boolean isSyncing = data.getBoolean("_SYNC_FLOW_IS_SYNCING_", false);
		boolean isTimeout = data.getBoolean("_SYNC_FLOW_IS_SYNC_TIMEOUT_", false);
		boolean isBleEnabled = data.getBoolean(
				"_SYNC_FLOW_IS_BLE_ENABLED_", true);
		boolean isCareXError = data.getBoolean("_SYNC_FLOW_IS_CAREX_ERROR_", false);
		boolean isInternetError = data.getBoolean(
				"_SYNC_FLOW_IS_INTERNET_ERROR_", false);

		receiver.activity.logDebug("progress = " + progress + ", isSyncing = "
				+ isSyncing + ", isSyncTimeout = " + isTimeout
				+ ", isBleEnabled = " + isBleEnabled + ", isCareXError = "
				+ isCareXError + ", isInternetError = " + isInternetError);
		
		// The reconnect dialog is closed on the first broadcast that arrives after a reconnect is
		// requested.
		if (receiver.activity.reconnectPending) {
			receiver.activity.reconnectPending = false;
			
			receiver.activity.settingsHelper.dismiss();
		}
		
		receiver.activity.updateDeviceFromList();

		receiver.activity.refreshDeviceInfo();

		// While syncing, each broadcast restarts the 30-second watchdog, so it fires only after 30
		// seconds pass with no progress broadcast.
		if (receiver.activity.syncing) {
			receiver.activity.handler.removeCallbacks(receiver.activity.syncTimeoutTask);
			receiver.activity.handler.postDelayed(receiver.activity.syncTimeoutTask, 30 * 1000);
			if (!isTimeout && isSyncing) {
				// Completion is handled only at exactly 100; lower values just keep the dialog
				// open.
				if (progress == 100) {
					receiver.activity.settingsHelper.dismiss();
					receiver.activity.syncing = false;
					if (!isBleEnabled) {
						Intent enableBtIntent = new Intent(
								BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// Request code 8193 is the code the activity's result handler would match
						// for the Bluetooth enable request.
						receiver.activity.startActivityForResult(enableBtIntent,
								8193);
					} else {
						if (isCareXError) {
							receiver.activity.onRebootRequired();
						}
						if (isInternetError) {
							receiver.activity.onCookieFailed();
						}
					}
				}
			} else {
				// A timeout, or a broadcast reporting that no sync is running, ends the sync state
				// right away.
				receiver.activity.settingsHelper.dismiss();
				receiver.activity.syncing = false;
			}
		} else {
			// When no sync was started from this screen, any shared reboot dialog is closed and
			// its static reference is cleared.
			if (CareXDeviceDetailActivity.rebootDialog != null) {
				CareXDeviceDetailActivity.rebootDialog.dismiss();
				CareXDeviceDetailActivity.rebootDialog = null;
			}
		}
	}
}
