/*
 * Timeout action for the alarm setting screen: it unschedules the activity's timeout runnable on
 * handler2, then shows the sync dialog.
 */
package com.melridor.fit.activity;

class AlarmTimeoutTask implements Runnable {

	final CareTypeAlarmSettingBaseActivity activity;

	AlarmTimeoutTask(CareTypeAlarmSettingBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.handler2.removeCallbacks(activity.timeoutRunnable);
		activity.showSyncDialog();
	}
}
