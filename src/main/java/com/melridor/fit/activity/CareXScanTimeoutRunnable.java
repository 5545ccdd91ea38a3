/*
 * Runs when the scan wait ends: it cancels the pending sync timeout, dismisses the settings
 * helper, and shows a scan-timeout toast only if the band is still not connected.
 */
package com.melridor.fit.activity;

import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.ble.CareXProfile;

class CareXScanTimeoutRunnable implements Runnable {
    final CareXDeviceDetailActivity activity;

    CareXScanTimeoutRunnable(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        activity.handler.removeCallbacks(activity.syncTimeoutTask);
        activity.settingsHelper.dismiss();
        if (!CareXProfile.profile.isConnected()) {
            Toast.makeText(activity, activity.getString(R.string.string_msg_scan_carex_timeout), Toast.LENGTH_SHORT).show();
        }
    }
}
