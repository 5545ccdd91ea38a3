/*
 * Ends a scan wait by cancelling the pending syncTimeout on handler7 and dismissing
 * settingsHelper. It shows a timeout toast only when no BLE connection is ready.
 */
package com.melridor.fit.activity;

import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.api.ble.BleController;

class CareOneScanTimeoutTask implements Runnable {
	final CareOneDeviceDetailActivity activity;
	
	CareOneScanTimeoutTask(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void run() {
		// Removing syncTimeout first keeps it from firing after this task has already closed the
		// wait.
		activity.handler7.removeCallbacks(activity.syncTimeout);
		activity.settingsHelper.dismiss();
		if (!BleController.isConnectionReady()) {
			Toast.makeText(activity, activity.getString(R.string.string_msg_scan_careone_timeout), Toast.LENGTH_SHORT)
					.show();
		}
	}
	
}
