/*
 * Dialog button handler for the idle alert setting screen: it dismisses the settings helper, then
 * performs the screen's back navigation.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CareOneIdleAlertCancelListener implements DialogInterface.OnClickListener {

	final CareOneDeviceIdleAlertSetting setting;

	CareOneIdleAlertCancelListener(final CareOneDeviceIdleAlertSetting setting) {
		this.setting = setting;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		setting.settingsHelper.dismiss();
		setting.onBackPressed();
	}
}
