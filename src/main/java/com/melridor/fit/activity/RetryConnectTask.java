/*
 * Runs 300 ms after a retry click and shows the failure screen's settingsHelper with true.
 */
package com.melridor.fit.activity;

class RetryConnectTask implements Runnable {
	final FirmwareUpdateFailClickListener parent;
	
	RetryConnectTask(final FirmwareUpdateFailClickListener theParent) {
		parent = theParent;
	}
	
	@Override
	public void run() {
		parent.fail.settingsHelper.show(true);
	}
	
}
