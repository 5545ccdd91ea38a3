/*
 * Second half of the prompt sequence that starts an LE scan with the screen's callback and posts
 * the screen's timeoutTask for 4 s later.
 */
package com.melridor.fit.activity;

import android.os.Handler;

class FirmwareWarringRescanTask implements Runnable {
	final FirmwareWarringPromptTask parent;
	
	FirmwareWarringRescanTask(final FirmwareWarringPromptTask theParent) {
		parent = theParent;
	}
	
	@Override
	public void run() {
		parent.warring.bluetoothAdapter.startLeScan(parent.warring.leScanCallback);
		new Handler().postDelayed(parent.warring.timeoutTask, 4000);
	}
	
}
