/*
 * Dialog button handler for the alarm setting screen: it closes the activity's settings helper
 * first, then performs the activity's back navigation.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AlarmCancelListener implements DialogInterface.OnClickListener {

	final CareTypeAlarmSettingBaseActivity activity;

	AlarmCancelListener(CareTypeAlarmSettingBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.settingsHelper.dismiss();
		activity.onBackPressed();
	}
}
