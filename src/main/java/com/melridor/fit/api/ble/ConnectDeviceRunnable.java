/*
 * Does the deferred connect that connect2 posts on the main handler. It resolves the device again
 * from macAddress, opens a GATT client with GattEventCallback and releases connect2's guard; when
 * Bluetooth is off it calls disconnect2 instead.
 */
package com.melridor.fit.api.ble;

import android.bluetooth.BluetoothAdapter;

class ConnectDeviceRunnable implements Runnable {
    public void run() {
        BleController.log(true, "mConnectDeviceRunnable is executed");
        // Removes any duplicate post, so one connect runs for several queued posts.
        BleController.mainHandler.removeCallbacks(BleController.connectDeviceRunnable);
        System.gc();
        if (BleController.isBluetoothEnabled()) {
            if (BleController.bluetoothAdapter != null &&
                    BluetoothAdapter.checkBluetoothAddress(BleController.macAddress)) {
                BleController.remoteDevice =
                        BleController.bluetoothAdapter.getRemoteDevice(BleController.macAddress);
            } else {
                BleController.remoteDevice = null;
            }
            if (BleController.remoteDevice != null) {
                BleController.bluetoothGatt = BleController.remoteDevice.connectGatt(
                        BleController.getContext(), !BleController.fastConnect, BleController.gattEventCallback);
                BleController.refreshGattCache(BleController.bluetoothGatt);
            }
            BleController.connectFlowProgressing = false;
        } else {
            BleController.log(true, "Bluetooth is not enabled, disconnectDevice()");
            BleController.disconnect2();
        }
    }
}
