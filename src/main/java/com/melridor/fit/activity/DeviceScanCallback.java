/*
 * BLE scan callback for the recovery guide. It matches devices named MTK (CARE type) or MTK4
 * (CAREX type), ignoring case. On the first match it stops the scan and cancels the scan timeout.
 * It then opens the firmware update warning screen with the device's address and type, and
 * finishes the guide.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.melridor.fit.R;

class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

	final CareRecoverGuide guide;

	DeviceScanCallback(CareRecoverGuide guide) {
		this.guide = guide;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean match = false;
		String deviceType = "";
		// Unnamed devices are skipped, because getName can return null.
		if (device.getName() != null) {
			if (device.getName().equalsIgnoreCase("MTK")) {
				deviceType = "MelriDor_CARE";
				match = true;
			} else if (device.getName().equalsIgnoreCase("MTK4")) {
				deviceType = "MelriDor_CAREX";
				match = true;
			}
		}
		if (match) {
			// The scan is stopped before navigating so that later results do not start the screen
			// a second time.
			guide.bluetoothAdapter.stopLeScan(guide.scanCallback);

			guide.handler9.removeCallbacks(guide.scanTimeoutTask);

			guide.startActivity(new Intent()
					.setClass(guide, CareFirmwareUpdateWarring.class)
					.putExtra(guide.getString(R.string._KEY_DEVICE_MAC_ADDRESS_),
							device.getAddress())
					.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE",
							deviceType)
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

			guide.finish();
		}
	}
}
