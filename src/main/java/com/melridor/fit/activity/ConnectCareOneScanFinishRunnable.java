/*
 * Ends a Care One scan: it stops scanning, picks the found device with the strongest signal and,
 * if its address is valid, connects to it through BleController after dropping any current link.
 * With no devices or an invalid address, the reboot dialog is shown on the UI thread.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;

import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.DeviceInfo;

class ConnectCareOneScanFinishRunnable implements Runnable {
	final ConnectCareOneStepActivity activity;
	
	ConnectCareOneScanFinishRunnable(ConnectCareOneStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run() {
		activity.handler14.removeCallbacks(activity.scanTimeoutRunnable);
		activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
		DeviceInfo bestDevice = new DeviceInfo();
		boolean app_verify = (activity.foundDevices.size() != 0);
		
		if (app_verify)
		{
			for (DeviceInfo obj : activity.foundDevices) 
			{
				//====== Choose the stronger RSSI ======
				if (obj.rssi > bestDevice.rssi) {
					bestDevice = obj;
				}
			}
			
			app_verify = BluetoothAdapter.checkBluetoothAddress(bestDevice.name);
		}

		if (app_verify)
		{
			activity.selectedAddress = bestDevice.name; 
			BleController.setServiceContext(AppState.notificationListener);
			// The old link is dropped and its callbacks cancelled before the new address is set,
			// so the new connection starts from a cleared state.
			if (BleController.isConnectionReady()) {
				BleController.setDeviceAddress("", null);
				BleController.disconnect2();
				BleController.cancelPendingCallbacks();
			}
			// init runs only when no adapter is set yet.
			if (BleController.bluetoothAdapter == null) {
				BleController.init();
			}
			BleController.setDeviceAddress(activity.selectedAddress, null);
			BleController.connect2(false);
			
		} 
		else 
		{
			activity.runOnUiThread(new ConnectCareOneScanFailRunnable(this));
		}
	}
}
