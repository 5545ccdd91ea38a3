/*
 * When confirmed, marks the activity as waiting for a reconnect, drops the band's connection, and
 * 300 ms later calls the settings helper's show(true).
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.os.Handler;

import com.melridor.fit.ble.CareXProfile;

class ResetDeviceClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    ResetDeviceClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	activity.reconnectPending = true;
		CareXProfile.profile.disconnect();
		// Rescan shortly after dropping the connection
		(new Handler()).postDelayed(new ResetDeviceDelayedRunnable(this), 300L);
    }
}
