/*
 * Receives Bluetooth LE scan results for DashboardActivity and passes each device to a
 * BleDeviceFoundTask, which runs on the UI thread.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class BleScanCallback
    implements BluetoothAdapter.LeScanCallback
{
	final DashboardActivity activity;

    BleScanCallback(DashboardActivity dashboardactivity)
    {
        activity = dashboardactivity;
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothdevice, int i, byte abyte0[])
    {
        // The signal strength and scan record are not used; only the device is passed on.
        activity.runOnUiThread(new BleDeviceFoundTask(this, bluetoothdevice));
    }
}
