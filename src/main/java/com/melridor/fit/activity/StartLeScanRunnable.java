/*
 * Runs a 10-second Bluetooth LE scan with the dashboard's scanCallback, then schedules
 * StopLeScanRunnable with the same adapter.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

class StartLeScanRunnable implements Runnable {
    final DashboardActivity activity;
    private final BluetoothAdapter adapter;

    StartLeScanRunnable(DashboardActivity activity, BluetoothAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public void run() {
        // The new Handler created next binds to this thread's Looper, so run must execute on a
        // thread that has one.
        adapter.startLeScan(activity.scanCallback);
        (new Handler()).postDelayed(new StopLeScanRunnable(this, adapter), 10000L);
    }
}
