/*
 * Runnable that logs under the activity's deviceName tag and then starts the firmware update
 * service through startDfuService.
 */
package com.melridor.fit.activity;

import android.util.Log;

class DoFirmwareUpdateTask implements Runnable {
	final CareFirmwareUpdateActivity activity;
	
	DoFirmwareUpdateTask(final CareFirmwareUpdateActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void run() {
		Log.i(activity.deviceName, "doFirmwareUpdate runnable is executed");

		activity.startDfuService();
	}
	
}
