/*
 * Delayed task that shows the activity's settingsHelper again, passing true.
 */
package com.melridor.fit.activity;

class ScanRestartRunnable implements Runnable {
	final StartScanClickListener owner;

	ScanRestartRunnable(StartScanClickListener owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.activity.settingsHelper.show(true);
	}
}
