package com.melridor.fit.activity;

import android.content.DialogInterface;

class BluetoothResetListener implements DialogInterface.OnClickListener {

    final ConnectCareXStepActivity activity;

    BluetoothResetListener(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // about to reset bluetooth

        activity.settingsHelper.show(false);

        // Turns Bluetooth off, then back on 3 s later. If it is already off, it is turned on at once.
        if (activity.bluetoothAdapter.isEnabled()) {
            activity.bluetoothAdapter.disable();
            activity.handler17.postDelayed(new BluetoothEnableTask(this), 3000);
        } else {
            activity.handler17.post(new BluetoothEnableTask(this));
        }
    }
}
