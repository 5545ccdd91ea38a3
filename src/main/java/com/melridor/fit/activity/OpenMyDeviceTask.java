/*
 * Leaves pairing for the device screen by dismissing settingsHelper, opening MyDeviceActivity and
 * then finishing the pairing activity.
 */
package com.melridor.fit.activity;

import android.content.Intent;

class OpenMyDeviceTask implements Runnable {

    final ConnectCareXStepPairing pairing;

    OpenMyDeviceTask(ConnectCareXStepPairing pairing) {
        this.pairing = pairing;
    }

    @Override
    public void run() {
        pairing.settingsHelper.dismiss();
        // FLAG_ACTIVITY_SINGLE_TOP reuses a MyDeviceActivity already on top of the stack instead
        // of stacking a second one.
        pairing.startActivity(new Intent().setClass(pairing, MyDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        pairing.finish();
    }
}
