/*
 * Dialog button handler that closes the owner's settingsHelper and then acts as if back was
 * pressed, leaving the idle alert setting screen.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class IdleAlertCancelListener implements DialogInterface.OnClickListener {
	final CareDeviceIdleAlertSetting owner;

	IdleAlertCancelListener(CareDeviceIdleAlertSetting owner) {
		this.owner = owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		this.owner.settingsHelper.dismiss();
		this.owner.onBackPressed();
	}
}
