/*
 * Timeout task that removes t4Runnable callbacks from handler4 and then shows the owner's
 * sync-later dialog.
 */
package com.melridor.fit.activity;

class IdleAlertTimeoutRunnable implements Runnable {
	final CareDeviceIdleAlertSetting owner;

	IdleAlertTimeoutRunnable(CareDeviceIdleAlertSetting owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.handler4.removeCallbacks(this.owner.t4Runnable);
		this.owner.showSyncLaterDialog();
	}
}
