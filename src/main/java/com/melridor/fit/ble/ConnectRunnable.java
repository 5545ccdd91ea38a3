/*
 * Performs the deferred connection step that BleManager.connect() posts on the main handler. It
 * drops other queued copies, resolves the device again from the stored MAC address, opens a GATT
 * client with a cache refresh and then releases the connect guard. When Bluetooth is off it falls
 * back to disconnect(), which also releases the guard.
 */
package com.melridor.fit.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

class ConnectRunnable implements Runnable {
    final BleManager manager;

    ConnectRunnable(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.log(true, "mConnectDeviceRunnable is executed");
        this.manager.mainHandler.removeCallbacks(this.manager.connectRunnable);

        // Force clean up
        System.gc();

        if (this.manager.isBluetoothEnabled()) {
            if (this.manager.bluetoothAdapter != null &&
                    BluetoothAdapter.checkBluetoothAddress(this.manager.macAddress)) {
                this.manager.device = this.manager.bluetoothAdapter.getRemoteDevice(this.manager.macAddress);
            } else {
                this.manager.device = null;
            }

            if (this.manager.device != null) {
                // autoConnect is true only when a pairing request exists, so a connect without one
                // is attempted directly.
                this.manager.gatt = this.manager.device.connectGatt(this.manager.getContext(), !this.manager.noPairingRequest, this.manager.gattCallback);
                BluetoothGatt gatt = this.manager.gatt;
                this.manager.refreshGattCache(gatt);
            }

            this.manager.connectFlowInProgress = false;
        } else {
            this.manager.log(true, "Bluetooth is not enabled, disconnectDevice()");
            this.manager.disconnect();
        }
    }
}
