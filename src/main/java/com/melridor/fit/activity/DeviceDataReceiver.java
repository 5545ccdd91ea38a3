/*
 * Broadcast receiver that reloads the activity's device and then redraws its shown info on every
 * intent, ignoring the intent's action and extras.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DeviceDataReceiver extends BroadcastReceiver {
	final CareDeviceDetailActivity activity;

	DeviceDataReceiver(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void onReceive(Context context, Intent intent) {
		this.activity.loadDevice();
		this.activity.refreshDeviceInfo();
	}
}
