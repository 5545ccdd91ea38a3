/*
 * When run, disconnects and then uninitialises CareProfile and CareXProfile in turn, after which
 * BleController's disconnect2 and cancelPendingCallbacks run in that order.
 */
package com.melridor.fit.service;

import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;

class StopServicesRunnable implements Runnable
{
    final BackgroundService service;

    StopServicesRunnable(BackgroundService service)
    {
        this.service = service;
    }

    public void run()
    {
        CareProfile.profile.disconnect();
        CareProfile.profile.uninit();
        CareXProfile.profile.disconnect();
        CareXProfile.profile.uninit();
        BleController.disconnect2();
        BleController.cancelPendingCallbacks();
    }
}
