/*
 * Ends the scan started by StartLeScanRunnable, then closes the dashboard's settingsHelper and
 * finishes the pull-to-refresh.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;

class StopLeScanRunnable implements Runnable {
    private final BluetoothAdapter adapter;
    final StartLeScanRunnable startLeScanRunnable;

    StopLeScanRunnable(StartLeScanRunnable startLeScanRunnable, BluetoothAdapter adapter) {
        this.startLeScanRunnable = startLeScanRunnable;
        this.adapter = adapter;
    }

    public void run() {
        // The stop reuses the scanCallback from the start, reached through the starting runnable's
        // activity, because stopLeScan stops the scan tied to that callback.
        adapter.stopLeScan(startLeScanRunnable.activity.scanCallback);
        startLeScanRunnable.activity.settingsHelper.dismiss();
        startLeScanRunnable.activity.refreshableView.finishRefresh();
    }
}
