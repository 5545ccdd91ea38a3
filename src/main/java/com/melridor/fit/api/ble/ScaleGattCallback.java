/*
 * Relays GATT events to its Scale_Service as broadcastUpdate actions. A connection starts service
 * discovery and a disconnection is reported. Finished discovery is reported as available or
 * failed, depending on whether findAlertCharacteristic accepts the discovered services. Each read
 * or changed characteristic is forwarded as data, whatever its status. It works through the
 * service's own bluetoothGatt field rather than the gatt argument, so that field has to be set
 * before the connection comes up.
 */
package com.melridor.fit.api.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

class ScaleGattCallback extends BluetoothGattCallback {

    final Scale_Service scaleService;

    ScaleGattCallback(Scale_Service scale) {
        scaleService = scale;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            scaleService.bluetoothGatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            scaleService.broadcastUpdate("Action_Device_Disconnected", null);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gat, int status) {
        scaleService.broadcastUpdate(
                scaleService.findAlertCharacteristic(scaleService.bluetoothGatt.getServices())
                ? "Action_Services_Available"
                : "Action_Services_failed", null);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        scaleService.broadcastUpdate("Action_DATA_Available", characteristic);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        scaleService.broadcastUpdate("Action_DATA_Available", characteristic);
    }

}
