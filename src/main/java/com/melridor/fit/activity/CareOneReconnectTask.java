/*
 * Delayed step after a Bluetooth restart that shows the owning activity's settingsHelper with
 * true.
 */
package com.melridor.fit.activity;

class CareOneReconnectTask implements Runnable {
	final CareOneConnectClickListener parent;
	
	CareOneReconnectTask(final CareOneConnectClickListener theParent) {
		parent = theParent;
	}
	
	@Override
	public void run() {
		parent.activity.settingsHelper.show(true);
	}
	
}
