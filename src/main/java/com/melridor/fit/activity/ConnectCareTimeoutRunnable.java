/*
 * Timeout task that starts a fresh scan on the Care step screen when it runs.
 */
package com.melridor.fit.activity;

class ConnectCareTimeoutRunnable implements Runnable {
	final ConnectCareStepActivity activity;
	
	ConnectCareTimeoutRunnable(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run()
	{
		activity.startScan();
	}
}
