/*
 * Ends a Care scan: it stops scanning, picks the found device with the strongest signal and, if
 * its address is valid, connects to it through the shared CareProfile after dropping any current
 * connection. With no devices or an invalid address, the reboot dialog is shown on the UI thread.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;

import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.DeviceInfo;
import com.melridor.fit.ble.CareProfile;

class ConnectCareScanFinishRunnable implements Runnable {
	final ConnectCareStepActivity activity;
	
	ConnectCareScanFinishRunnable(ConnectCareStepActivity a) {
		this.activity = a;
	}
	
	@Override
	public void run() {
		activity.handler15.removeCallbacks(activity.scanTimeoutRunnable);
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
		
		if (app_verify) {
			activity.selectedAddress = bestDevice.name; 
			CareProfile.profile.setServiceContext(AppState.notificationListener);
			// The old connection is dropped and its callbacks cancelled before the new device is
			// set, so the connect starts from a cleared state.
			if(CareProfile.profile.isConnected()){
				CareProfile.profile.setDevice("", null);
				CareProfile.profile.disconnect();
				CareProfile.profile.cancelCallbacks();
			}
			// init runs only when the profile has no adapter yet.
			if(CareProfile.profile.bluetoothAdapter == null){
				CareProfile.profile.init();
			}
			CareProfile.profile.setDevice(activity.selectedAddress, null);
			CareProfile.profile.connect(false);
			
		} 
		else 
		{
			activity.runOnUiThread(new ConnectCareScanFailRunnable(this));
		}
	}
}
