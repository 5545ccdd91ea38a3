/*
 * Stops the LE scan and dismisses settingsHelper. It then opens CareFirmwareUpdateActivity with
 * the device MAC and type as extras and finishes the warring screen.
 */
package com.melridor.fit.activity;

import android.content.Intent;

import com.melridor.fit.R;

class FirmwareWarringNavigateTask implements Runnable {
	final CareFirmwareUpdateWarring warring;
	
	FirmwareWarringNavigateTask(final CareFirmwareUpdateWarring theWarring) {
		warring = theWarring;
	}
	
	@Override
	public void run() {
		// The scan is stopped with the same leScanCallback object that started it, as stopLeScan
		// requires.
		warring.bluetoothAdapter.stopLeScan(warring.leScanCallback);
		warring.settingsHelper.dismiss();
		warring.startActivity(new Intent().setClass(warring, CareFirmwareUpdateActivity.class)
				.putExtra(warring.getString(R.string._KEY_DEVICE_MAC_ADDRESS_), warring.deviceMac)
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE",warring.deviceType)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		warring.finish();
	}
	
}
