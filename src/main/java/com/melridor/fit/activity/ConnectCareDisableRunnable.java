/*
 * Second restart step: turns the Bluetooth adapter on, then queues the final step on handler15 to
 * run 5 seconds later.
 */
package com.melridor.fit.activity;

class ConnectCareDisableRunnable implements Runnable {
	final ConnectCareRetryListener parent;
	
	ConnectCareDisableRunnable(ConnectCareRetryListener p) {
		this.parent = p;
	}
	
	@Override
	public void run(){
		parent.activity.bluetoothAdapter.enable();
		parent.activity.handler15.postDelayed(new ConnectCareEnableRunnable(this), 5000L);
	}
}
