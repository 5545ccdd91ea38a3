/*
 * Shows the Care reboot dialog; it is posted to the UI thread when a scan ends with no usable
 * device.
 */
package com.melridor.fit.activity;

class ConnectCareScanFailRunnable implements Runnable {
	final ConnectCareScanFinishRunnable parent;

	ConnectCareScanFailRunnable(ConnectCareScanFinishRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.activity.showRebootBluetoothDialog();
	}
}
