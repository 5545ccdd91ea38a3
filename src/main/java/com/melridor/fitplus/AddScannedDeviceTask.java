/*
 * Records one scan result on the scale manager. The device must be named "Electronic Scale"
 * (trimmed, any case), and its address must not be listed yet. The address and RSSI are added
 * together, so index i of both lists always refers to the same device.
 */
package com.melridor.fitplus;

import android.bluetooth.BluetoothDevice;

class AddScannedDeviceTask implements Runnable {
    final ScanCallbackImpl callback;
    private final BluetoothDevice device;
    private final int rssi;

    AddScannedDeviceTask(ScanCallbackImpl callback, BluetoothDevice device,
            int rssi) {
        this.callback = callback;
        this.device = device;
        this.rssi = rssi;
    }

    @Override
    public void run() {
        if (device.getName() != null
                && device.getName().trim()
                .equalsIgnoreCase("Electronic Scale")
                && !callback.manager.scannedAddresses.contains(device.getAddress())) {
            callback.manager.scannedAddresses.add(device.getAddress());
            callback.manager.scannedRssi.add(rssi);
        }
    }
}
