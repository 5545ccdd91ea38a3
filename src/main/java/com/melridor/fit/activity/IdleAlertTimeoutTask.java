/*
 * Save timeout for the idle alert screen: it cancels the pending saveTimeout on handler8 and shows
 * the sync-required dialog.
 */
package com.melridor.fit.activity;

class IdleAlertTimeoutTask implements Runnable {

	final CareOneDeviceIdleAlertSetting setting;

	IdleAlertTimeoutTask(CareOneDeviceIdleAlertSetting setting) {
		this.setting = setting;
	}

	@Override
	public void run() {

		setting.handler8.removeCallbacks(setting.saveTimeout);

		setting.showSyncRequiredDialog();
	}
}
