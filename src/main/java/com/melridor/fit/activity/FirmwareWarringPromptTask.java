/*
 * Disconnects through the given BleManager and stores firmware_prompt as false. After 2 s it hands
 * off to FirmwareWarringRescanTask to scan again.
 */
package com.melridor.fit.activity;

import android.content.SharedPreferences;
import android.os.Handler;

import com.melridor.fit.ble.BleManager;

class FirmwareWarringPromptTask implements Runnable {
	final CareFirmwareUpdateWarring warring;
	private final BleManager prefsHelper;
	
	FirmwareWarringPromptTask(final CareFirmwareUpdateWarring theWarring, final BleManager thePrefsHelper) {
		warring = theWarring;
		prefsHelper = thePrefsHelper;
	}
	
	@Override
	public void run() {
		prefsHelper.disconnect();

		SharedPreferences.Editor prefsEditor = warring.preferences.edit();
		// FirmwareUpdateCompleteTask writes true to this same key.
		prefsEditor.putBoolean("firmware_prompt", false);
		prefsEditor.commit();

		new Handler().postDelayed(new FirmwareWarringRescanTask(FirmwareWarringPromptTask.this), 2000);
	}
	
}
