/*
 * Collects LE scan results whose device name matches the expected name, ignoring case, into
 * activity.devices. After three results, it ends the scan early by running stopScanRunnable at
 * once instead of waiting for its delayed run.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.melridor.fit.constant.DeviceInfo;

class XDeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    final ConnectCareXStepActivity activity;

    XDeviceScanCallback(ConnectCareXStepActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // filter
        if (device.getName() != null) {
            if (device.getName().equalsIgnoreCase("MelriDor CAREX")) {
                DeviceInfo de = new DeviceInfo(device, device.getAddress(), rssi);
                // Each advertisement adds an entry, so the same device can appear more than once
                // among the three.
                activity.devices.add(de);

                // The delayed stopScanRunnable is removed before it is posted again, so it runs
                // once, right away.
                if (activity.devices.size() >= 3) {
                    activity.handler17.removeCallbacks(activity.stopScanRunnable);
                    activity.bluetoothAdapter.stopLeScan(activity.scanCallback);
                    activity.handler17.post(activity.stopScanRunnable);
                }
            }
        }
    }
}
