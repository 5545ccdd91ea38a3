/*
 * Scan callback that collects devices named MelriDor CARE, ignoring case, with their address and
 * signal strength. After the third match it cancels the pending timeout, stops the scan and posts
 * the timeout task at once, so device selection starts early.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.melridor.fit.constant.DeviceInfo;

class ConnectCareLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final ConnectCareStepActivity activity;
	
	ConnectCareLeScanCallback(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi,
			byte[] scanRecord)
	{
		if (device.getName() == null) //May be null and can not call equalsIgnoreCase() in the case
		{
			return;
		}

		if (device.getName().equalsIgnoreCase("MelriDor CARE")) 
		{
			activity.foundDevices.add(new DeviceInfo(device, device.getAddress(), rssi));
		
			if (activity.foundDevices.size() >= 3)
			{
				// Removing before posting stops the timeout task from running twice.
				activity.handler15.removeCallbacks(activity.scanTimeoutRunnable);
				activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
				activity.handler15.post(activity.scanTimeoutRunnable);
			}
		}		
	}
}
