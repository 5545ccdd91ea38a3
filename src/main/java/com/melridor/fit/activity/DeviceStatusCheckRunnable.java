/*
 * For CareProfile, CareXProfile and BleController in turn, disconnects each one whose context is
 * the dashboard's current context and cancels its pending callbacks.
 */
package com.melridor.fit.activity;

import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;

class DeviceStatusCheckRunnable implements Runnable {
    final BaseActivity owner;

    DeviceStatusCheckRunnable(BaseActivity base) {
        this.owner = base;
    }

    public void run() {
        // The three checks are independent, so zero to three links may be closed in one run, and
        // for each one the disconnect comes before cancelling its callbacks.
        if(CareProfile.profile.getContext().equals(DashboardActivity.currentContext)) {
            CareProfile.profile.disconnect();
            CareProfile.profile.cancelCallbacks();
        }
        if(CareXProfile.profile.getContext().equals(DashboardActivity.currentContext)) {
            CareXProfile.profile.disconnect();
            CareXProfile.profile.cancelCallbacks();
        }
        if(BleController.getContext().equals(DashboardActivity.currentContext)) {
            BleController.disconnect2();
            BleController.cancelPendingCallbacks();
        }
    }
}
