/*
 * Timeout task that starts a fresh scan on the Care One step screen when it runs.
 */
package com.melridor.fit.activity;

class ConnectCareOneTimeoutRunnable implements Runnable {
	final ConnectCareOneStepActivity activity;
	ConnectCareOneTimeoutRunnable(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run() {
		activity.startScan();
	}
}
