/*
 * Dialog button handler that marks the sync as timed out, calls toggleAdapter on the care profile,
 * and 300 ms later shows settingsHelper again through ScanRestartRunnable. The flag makes the next
 * sync status dismiss settingsHelper.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.os.Handler;

import com.melridor.fit.ble.CareProfile;

class StartScanClickListener implements DialogInterface.OnClickListener {
	final CareDeviceDetailActivity activity;

	StartScanClickListener(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.activity.syncTimedOut = true;
		CareProfile.profile.toggleAdapter();
		new Handler().postDelayed(new ScanRestartRunnable(this), 300);
	}
}
