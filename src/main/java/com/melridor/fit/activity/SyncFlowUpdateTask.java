/*
 * Applies one sync-flow broadcast on the UI thread. It reads progress and status flags from the
 * extras, logs them, clears any waiting-for-sync state, and reloads and redraws the device. Only
 * while the activity is syncing does it restart the 30 s syncTimeout and act on a finished result.
 * When the activity is not syncing, it closes a reboot dialog that is still open.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

class SyncFlowUpdateTask implements Runnable {
	final CareOneSyncFlowReceiver receiver;
	private final Intent intent;
	
	SyncFlowUpdateTask(final CareOneSyncFlowReceiver theReceiver, Intent theIntent) {
		receiver = theReceiver;
		intent = theIntent;
	}
	
	@Override
	public void run() {
		Bundle extras = intent.getExtras();
		// progress defaults to 0 when absent, so only an explicit 100 finishes the sync.
		int progress = extras.getInt("_SYNC_FLOW_PROGRESS_");
		boolean isSyncing = extras.getBoolean("_SYNC_FLOW_IS_SYNCING_", false);
		boolean isSyncTimeout = extras.getBoolean("_SYNC_FLOW_IS_SYNC_TIMEOUT_", false);
		// BLE counts as enabled unless the sender says otherwise; the other flags default to
		// false.
		boolean isBleEnabled = extras.getBoolean("_SYNC_FLOW_IS_BLE_ENABLED_", true);
		boolean isCareOneError = extras.getBoolean("_SYNC_FLOW_IS_CAREONE_ERROR_", false);
		boolean isInternetError = extras.getBoolean("_SYNC_FLOW_IS_INTERNET_ERROR_", false);

		receiver.activity.logMessage(
				"progress = " + progress + ", isSyncing = " + isSyncing + ", isSyncTimeout = " + isSyncTimeout
						+ ", isBleEnabled = " + isBleEnabled + ", isCareOneError = " + isCareOneError + ", isInternetError = " + isInternetError);
		if (receiver.activity.waitingForSync) {
			receiver.activity.waitingForSync = false;
			receiver.activity.settingsHelper.dismiss();
		}
		receiver.activity.loadDevice();
		receiver.activity.refreshDeviceInfo();
		if (receiver.activity.syncing) {
			receiver.activity.handler7.removeCallbacks(receiver.activity.syncTimeout);
			// Removing before posting keeps a single pending syncTimeout, so each broadcast pushes
			// the deadline 30 s further out.
			receiver.activity.handler7.postDelayed(receiver.activity.syncTimeout, 30000);
			// Partial progress, such as 40, leaves settingsHelper shown and syncing still true.
			if (!isSyncTimeout && isSyncing) {
				if (progress == 100) {
					receiver.activity.settingsHelper.dismiss();
					receiver.activity.syncing = false;
					// A disabled adapter leads to a request to enable Bluetooth with request code
					// 8193, and the error checks run only when BLE is on.
					if (!isBleEnabled) {
						Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						receiver.activity.startActivityForResult(enableIntent, 8193);
					} else {
						if (isCareOneError) {
							receiver.activity.showRebootDialog();
						}
						// The reboot dialog and the cookie failure can both be triggered by the
						// same broadcast.
						if (isInternetError) {
							receiver.activity.onCloudCookieFailed();
						}
					}
				}
			} else {
				// 同步 Timeout
				receiver.activity.settingsHelper.dismiss();
				receiver.activity.syncing = false;
			}
		} else if (CareOneDeviceDetailActivity.rebootDialog != null) {
			// rebootDialog is static, so it is set to null after dismissal and a later broadcast
			// does not dismiss it again.
			CareOneDeviceDetailActivity.rebootDialog.dismiss();
			CareOneDeviceDetailActivity.rebootDialog = null;
		}
	}
	
}
