/*
 * Scan callback for the self-restart scan; it passes each found address to log at the non-verbose
 * level.
 */
package com.melridor.fit.api.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanListener implements BluetoothAdapter.LeScanCallback {
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        BleController.log(false, device.getAddress());
    }
}
