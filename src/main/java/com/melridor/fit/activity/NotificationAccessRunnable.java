/*
 * Asks NotificationListener to connect each device whose controller context is the dashboard's
 * current context, checking CareProfile, CareXProfile and BleController. The three checks are
 * independent, so one run may start several connections or none.
 */
package com.melridor.fit.activity;

import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.service.NotificationListener;

class NotificationAccessRunnable implements Runnable {
    final BaseActivity owner;

    NotificationAccessRunnable(BaseActivity base) {
        this.owner = base;
    }

    public void run() {
        if(CareProfile.profile.getContext().equals(DashboardActivity.currentContext))
            NotificationListener.connectCare();
        if(CareXProfile.profile.getContext().equals(DashboardActivity.currentContext))
            NotificationListener.connectCareX();
        if(BleController.getContext().equals(DashboardActivity.currentContext))
            NotificationListener.connectCareOne();
    }
}
