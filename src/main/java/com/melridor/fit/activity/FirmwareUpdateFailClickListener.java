/*
 * Retry handler for a failed update that first resets the radio according to deviceType. The two
 * profile types toggle their adapter, and the other type restarts Bluetooth. It then shows
 * settingsHelper after 300 ms and dismisses it after 15 s.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.os.Handler;

import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;

class FirmwareUpdateFailClickListener implements DialogInterface.OnClickListener {
	final CareFirmwareUpdateFail fail;
	
	FirmwareUpdateFailClickListener(final CareFirmwareUpdateFail theFail) {
		fail = theFail;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		if (fail.deviceType.equals("MelriDor_CARE")){
			CareProfile.profile.toggleAdapter();
		}else if(fail.deviceType.equals("MelriDor_CAREX")){
			CareXProfile.profile.toggleAdapter();
		}else if(fail.deviceType.equals("MelriDor_CAREONE")){
			BleController.restartBluetooth();
		}
		// Both delays count from the click, so the helper stays shown about 15000 - 300 = 14700
		// ms. An unknown type gets no reset, but both tasks are still posted.
		new Handler().postDelayed(new RetryConnectTask(FirmwareUpdateFailClickListener.this), 300);
		new Handler().postDelayed(new ResumeScanTask(FirmwareUpdateFailClickListener.this), 15000);
	}
	
}
