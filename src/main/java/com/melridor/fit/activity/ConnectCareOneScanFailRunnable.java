/*
 * Shows the Care One reboot dialog; it is posted to the UI thread when a scan ends with no usable
 * device.
 */
package com.melridor.fit.activity;

class ConnectCareOneScanFailRunnable implements Runnable {
	final ConnectCareOneScanFinishRunnable parent;
	
	ConnectCareOneScanFailRunnable(ConnectCareOneScanFinishRunnable p) {
		this.parent = p;
	}
	
	@Override
	public void run() {				
		parent.activity.showRebootBluetoothDialog();
	}
}
