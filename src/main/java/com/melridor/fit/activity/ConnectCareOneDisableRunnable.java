/*
 * Second Care One restart step: turns the Bluetooth adapter on and queues the final step on
 * handler14 for 5 seconds later.
 */
package com.melridor.fit.activity;

class ConnectCareOneDisableRunnable implements Runnable {
	final ConnectCareOneRetryListener parent;
	
	ConnectCareOneDisableRunnable(ConnectCareOneRetryListener p) {
		this.parent = p;
	}
	
	@Override
	public void run(){
		parent.activity.bluetoothAdapter.enable();
		parent.activity.handler14.postDelayed(new ConnectCareOneEnableRunnable(this), 5000L);
	}
}
