/*
 * Starts an LE scan on the warring screen's adapter and posts its timeoutTask on a new Handler to
 * run 4000 ms later.
 */
package com.melridor.fit.activity;

import android.os.Handler;

class FirmwareWarringScanStartTask implements Runnable {
	final CareFirmwareUpdateWarring warring;
	
	FirmwareWarringScanStartTask(final CareFirmwareUpdateWarring theWarring) {
		warring = theWarring;
	}
	
	@Override
	public void run() {
		warring.bluetoothAdapter.startLeScan(warring.leScanCallback);
		new Handler().postDelayed(warring.timeoutTask, 4000);
	}
	
}
