/*
 * Broadcast receiver that, for any intent it gets, reloads the activity's device record and then
 * refreshes the shown device info.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareOneStatusReceiver extends BroadcastReceiver {
	final CareOneDeviceDetailActivity activity;
	
	CareOneStatusReceiver(final CareOneDeviceDetailActivity theActivity) {
		activity = theActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Loading comes first so that the refresh shows the reloaded record.
		activity.loadDevice();
		activity.refreshDeviceInfo();
	}
	
}
