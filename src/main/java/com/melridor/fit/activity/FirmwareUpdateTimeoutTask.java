/*
 * Runnable that logs under deviceName and reports the update as failed through the activity's
 * onUpdateFailed.
 */
package com.melridor.fit.activity;

import android.util.Log;

class FirmwareUpdateTimeoutTask implements Runnable {
	final CareFirmwareUpdateActivity activity;
	
	FirmwareUpdateTimeoutTask(final CareFirmwareUpdateActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void run() {
		Log.i(activity.deviceName, "timeout runnable is executed");
		
		activity.onUpdateFailed();
	}
	
}
