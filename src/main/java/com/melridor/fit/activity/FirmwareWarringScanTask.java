/*
 * Begins LE scanning with warring's leScanCallback, then queues warring.timeoutTask to run after 4
 * s.
 */
package com.melridor.fit.activity;

import android.os.Handler;

class FirmwareWarringScanTask implements Runnable {
	final CareFirmwareUpdateWarring warring;
	
	FirmwareWarringScanTask(final CareFirmwareUpdateWarring theWarring) {
		warring = theWarring;
	}
	
	@Override
	public void run() {
		warring.bluetoothAdapter.startLeScan(warring.leScanCallback);
		new Handler().postDelayed(warring.timeoutTask, 4000);
	} 
	
}
