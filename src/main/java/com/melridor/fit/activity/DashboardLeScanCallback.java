/*
 * Bluetooth LE scan callback for the dashboard in which each reported device only posts an
 * EmptyScanRunnable to the UI thread, and that runnable's run body is empty.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class DashboardLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final DashboardActivity activity;

	DashboardLeScanCallback(DashboardActivity dashboardActivity) {
		activity = dashboardActivity;
	}
	
	public void onLeScan(BluetoothDevice device, int i, byte[] scanRecord) {
		activity.runOnUiThread(new EmptyScanRunnable(this));
	}
}
