/*
 * Applies one sync status broadcast to the device detail screen: it logs the extras, reloads and
 * redraws the device and, while a sync is marked running, restarts the 30-second timeout. It ends
 * the sync on timeout, on stop or at 100 percent, and on completion asks to enable Bluetooth or
 * handles the flagged errors.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;

class SyncStatusRunnable implements Runnable {
	private final Intent intent;
	final SyncFlowReceiver owner;

	SyncStatusRunnable(SyncFlowReceiver owner, Intent intent) {
		this.owner = owner;
		this.intent = intent;
	}

	public void run() {
		Bundle extras = this.intent.getExtras();
		// getInt gives 0 when the progress extra is missing.
		int progress = extras.getInt("_SYNC_FLOW_PROGRESS_");
		boolean isSyncing = extras.getBoolean("_SYNC_FLOW_IS_SYNCING_", false);
		boolean isSyncTimeout = extras.getBoolean("_SYNC_FLOW_IS_SYNC_TIMEOUT_", false);
		boolean isBleEnabled = extras.getBoolean("_SYNC_FLOW_IS_BLE_ENABLED_", true);
		boolean isCareError = extras.getBoolean("_SYNC_FLOW_IS_CARE_ERROR_", false);
		boolean isInternetError = extras.getBoolean("_SYNC_FLOW_IS_INTERNET_ERROR_", false);
		this.owner.activity.logDebug("progress = " + progress + ", isSyncing = " + isSyncing + ", isSyncTimeout = " + isSyncTimeout + ", isBleEnabled = " + isBleEnabled + ", isCareError = " + isCareError + ", isInternetError = " + isInternetError);
		// The first status after StartScanClickListener set this flag dismisses settingsHelper
		// once and clears the flag.
		if (this.owner.activity.syncTimedOut) {
			this.owner.activity.syncTimedOut = false;
			this.owner.activity.settingsHelper.dismiss();
		}
		this.owner.activity.loadDevice();
		this.owner.activity.refreshDeviceInfo();
		if (this.owner.activity.syncing) {
			this.owner.activity.handler3.removeCallbacks(this.owner.activity.syncTimeoutTask);
			// Each status moves the timeout 30 s later, so it fires only after 30 s without an
			// update.
			this.owner.activity.handler3.postDelayed(this.owner.activity.syncTimeoutTask, 30000);
			if (isSyncTimeout || !isSyncing) {
				this.owner.activity.settingsHelper.dismiss();
				this.owner.activity.syncing = false;
				return;
			}
			// Progress below 100 keeps the sync running until the next status.
			if (progress == 100) {
				this.owner.activity.settingsHelper.dismiss();
				this.owner.activity.syncing = false;
				if (!isBleEnabled) {
					Intent ei = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
					// The outcome of this request comes back to the activity's result handler with
					// request code 8193.
					this.owner.activity.startActivityForResult(ei, 8193);
				} else {
					// The two error flags are checked separately, so both actions can run for one
					// status.
					if (isCareError) {
						this.owner.activity.showRebootDialog();
					}
					if (isInternetError) {
						this.owner.activity.onCloudAuthFailed();
					}
				}
			}
		} else if (CareDeviceDetailActivity.rebootDialog != null) {
			CareDeviceDetailActivity.rebootDialog.dismiss();
			CareDeviceDetailActivity.rebootDialog = null;
		}
	}
}
