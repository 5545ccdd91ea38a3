/*
 * Follows FirmwareWarringStopTask by restarting the LE scan with the screen's callback and
 * scheduling timeoutTask to run 4 s later.
 */
package com.melridor.fit.activity;

import android.os.Handler;

class FirmwareWarringRestartScanTask implements Runnable {
	final FirmwareWarringStopTask parent;
	
	FirmwareWarringRestartScanTask(final FirmwareWarringStopTask theParent) {
		parent = theParent;
	}
	
	@Override
	public void run() {
		parent.warring.bluetoothAdapter.startLeScan(parent.warring.leScanCallback);
		new Handler().postDelayed(parent.warring.timeoutTask, 4000);
	}
	
}
