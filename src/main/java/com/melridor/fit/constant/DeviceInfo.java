/*
 * Pairs a Bluetooth device with a name and signal strength; the no-argument constructor leaves a
 * null device, an empty name and an rssi of -999.
 */
package com.melridor.fit.constant;

import android.bluetooth.BluetoothDevice;

public class DeviceInfo {
    public BluetoothDevice device = null;
    public String name = "";
    public int rssi = -999;

    public DeviceInfo() {
        super();
    }

    public DeviceInfo(BluetoothDevice d, String n, int r) {
        this.device = d;
        this.name = n;
        this.rssi = r;
    }
}
