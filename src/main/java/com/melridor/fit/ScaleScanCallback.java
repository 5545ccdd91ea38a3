package com.melridor.fit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Scan policy:<br>
 * connects to the first device named MELRIDOR Fit S100, ignoring case.<br>
 *
 */
class ScaleScanCallback implements BluetoothAdapter.LeScanCallback {

    @Override
    public void onLeScan(BluetoothDevice device, int RSSI, byte[] scanRecord) {
        // Devices with no name are skipped. Stopping the scan first keeps later results from
        // starting a second connection.
        if ((device.getName() != null) && (device.getName().equalsIgnoreCase("MELRIDOR Fit S100"))) {
            ScaleBleManager.stopScan();
            ScaleBleManager.deviceAddress = device.getAddress();
            ScaleBleManager.connectService();
        }
    }
}
