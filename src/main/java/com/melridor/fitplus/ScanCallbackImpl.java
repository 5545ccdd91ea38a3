package com.melridor.fitplus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Handles each LE scan result. Calling run() on the Thread executes AddScannedDeviceTask at once
 * on the callback's own thread; no new thread is started.
 */
class ScanCallbackImpl implements BluetoothAdapter.LeScanCallback {
    final BleScaleManager manager;

    ScanCallbackImpl(BleScaleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        new Thread(new AddScannedDeviceTask(this, device, rssi)).run();
    }
}
