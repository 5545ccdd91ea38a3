/*
 * Scan timeout task: it removes the pending sync timeout from handler3, closes settingsHelper, and
 * shows a short scan-timeout toast only when the care profile is still not connected.
 */
package com.melridor.fit.activity;

import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.ble.CareProfile;

class ScanTimeoutRunnable implements Runnable {
	final CareDeviceDetailActivity activity;

	ScanTimeoutRunnable(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.handler3.removeCallbacks(this.activity.syncTimeoutTask);
		this.activity.settingsHelper.dismiss();
		if (!CareProfile.profile.isConnected()) {
			Toast.makeText(this.activity, this.activity.getString(R.string.string_msg_scan_care_timeout), Toast.LENGTH_SHORT).show();
		}
	}
}
