/*
 * Reacts on the UI thread to one device found by a Bluetooth LE scan. If the device is the one
 * wanted, it stops the scan and opens dialog 2002, unless the firmware dialog is already showing.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothDevice;

class BleDeviceFoundTask
    implements Runnable
{
    private final BluetoothDevice device;
	final BleScanCallback scanCallback;

    BleDeviceFoundTask(BleScanCallback blescancallback, BluetoothDevice bluetoothdevice)
    {
        scanCallback = blescancallback;
        device = bluetoothdevice;
    }

    @Override
    public void run()
    {
        // Because && binds tighter than ||, either test matches: an address equal to
        // firmwareDevice.macAddress, or a device named "MTK", both ignoring case. A null address
        // or null name only fails its own test.
        if(device.getAddress() != null && device.getAddress().equalsIgnoreCase(scanCallback.activity.firmwareDevice.macAddress) || device.getName() != null && device.getName().equalsIgnoreCase("MTK"))
        {
            scanCallback.activity.bluetoothAdapter.stopLeScan(scanCallback.activity.leScanCallback);
            // Skipping the dialog while firmwareDialog is showing stops later scan results from
            // opening it a second time.
            if(scanCallback.activity.firmwareDialog == null || !scanCallback.activity.firmwareDialog.isShowing())
            {
                scanCallback.activity.showDialog(2002);
                return;
            }
        }
    }
}
