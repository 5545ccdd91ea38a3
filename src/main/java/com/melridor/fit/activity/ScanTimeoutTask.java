/*
 * Scan timeout for the recovery guide: it closes the progress helper, stops the BLE scan and shows
 * a long, centred toast saying no device was found.
 */
package com.melridor.fit.activity;

import android.view.Gravity;
import android.widget.Toast;

import com.melridor.fit.R;

class ScanTimeoutTask implements Runnable {

	final CareRecoverGuide guide;

	ScanTimeoutTask(CareRecoverGuide guide) {
		this.guide = guide;
	}

	@Override
	public void run() {
		guide.settingsHelper.dismiss();
		// Stopping with the same callback object ends the scan that the guide started.
		guide.bluetoothAdapter.stopLeScan(guide.scanCallback);
		Toast toast = Toast.makeText(guide.getApplicationContext(),
				R.string.ids_toast_msg_no_bootloader_care_device, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
