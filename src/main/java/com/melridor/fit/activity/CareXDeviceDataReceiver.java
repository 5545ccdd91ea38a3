/*
 * Broadcast receiver that reloads the activity's device from its list and then redraws the device
 * info; the intent's action is not checked.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CareXDeviceDataReceiver extends BroadcastReceiver {
    final CareXDeviceDetailActivity activity;

    CareXDeviceDataReceiver(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	// The device is reloaded first so the refresh draws the new data.
    	activity.updateDeviceFromList();
    	activity.refreshDeviceInfo();
    }
}
