/*
 * Runs 15 s after a retry click and dismisses the failure screen's settingsHelper.
 */
package com.melridor.fit.activity;

class ResumeScanTask implements Runnable {
	final FirmwareUpdateFailClickListener parent;
	
	ResumeScanTask(final FirmwareUpdateFailClickListener theParent) {
		parent = theParent;
	}
	
	@Override
	public void run() {
		parent.fail.settingsHelper.dismiss();
	}
	
}
