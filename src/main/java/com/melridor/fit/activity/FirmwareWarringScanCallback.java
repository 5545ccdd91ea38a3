/*
 * LE scan callback whose onLeScan has an empty body, so no scan result reported to it changes any
 * state.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class FirmwareWarringScanCallback implements BluetoothAdapter.LeScanCallback {
	final CareFirmwareUpdateWarring warring;
	
	FirmwareWarringScanCallback(final CareFirmwareUpdateWarring theWarring) {
		warring = theWarring;
	}
	
	@Override
	public void onLeScan(BluetoothDevice arg0, int arg1, byte[] arg2) {
		
	} 
	
}
