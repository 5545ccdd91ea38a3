/*
 * Timeout task that treats the blood pressure monitor search as failed when it runs.
 */
package com.melridor.fit.activity;

class ConnectBpmSearchTimeoutRunnable implements Runnable {
	final ConnectBpmSearchActivity activity;
	
	ConnectBpmSearchTimeoutRunnable(ConnectBpmSearchActivity a) {
		activity = a;
	}
	
	@Override
	public void run() {
		activity.onBpmFailed();
	}
}
