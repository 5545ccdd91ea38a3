/*
 * Receives results of the restart-cycle LE scan and only passes each device address to
 * BleManager.log() with isDebug false, which that method does not write.
 */
package com.melridor.fit.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanListener implements BluetoothAdapter.LeScanCallback {
    final BleManager manager;

    LeScanListener(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.manager.log(false, device.getAddress());
    }
}
