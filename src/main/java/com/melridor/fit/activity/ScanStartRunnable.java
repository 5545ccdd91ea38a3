/*
 * Runnable that starts the Fit Plus scanner's scan, so a scan start can be posted or delayed.
 */
package com.melridor.fit.activity;

class ScanStartRunnable implements Runnable {
	final ConnectFitPlusStepActivity activity;

	ScanStartRunnable(ConnectFitPlusStepActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.fitPlusScanner.startScan();
	}
}
