/*
 * Disconnects through BleController.disconnect2. Two seconds later it runs
 * FirmwareWarringRestartScanTask, which scans again with a 4 s timeout.
 */
package com.melridor.fit.activity;

import android.os.Handler;

import com.melridor.fit.api.ble.BleController;

class FirmwareWarringStopTask implements Runnable {
	final CareFirmwareUpdateWarring warring;
	
	FirmwareWarringStopTask(final CareFirmwareUpdateWarring theWarring) {
		warring = theWarring;
	}
	
	@Override
	public void run() {
		BleController.disconnect2();

		new Handler().postDelayed(new FirmwareWarringRestartScanTask(FirmwareWarringStopTask.this), 2000);
	}
	
}
