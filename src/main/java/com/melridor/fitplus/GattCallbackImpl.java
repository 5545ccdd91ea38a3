/*
 * Turns the scale's GATT callbacks into intents sent through the manager's broadcaster, and drops
 * each event when no broadcaster is set. A connection starts service discovery, and a successful
 * discovery is broadcast first, then handed to the manager with the found services. Reads, writes
 * and notifications become plain broadcasts, and the read value is their only payload.
 */
package com.melridor.fitplus;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

/**
 * Turns the scale's GATT events into the broadcasts bleFitPlusActivity and the pairing screen
 * listen for; a read carries the characteristic value as "read_chara".
 */
class GattCallbackImpl extends BluetoothGattCallback {
    final BleScaleManager manager;

    GattCallbackImpl(BleScaleManager manager) {
        this.manager = manager;
    }

    /**
     * Nothing is queued: an event raised while manager.broadcaster is null is lost.
     */
    private void forward(Intent intent) {
        if (manager.broadcaster != null) {
            manager.broadcaster.forwardBroadcast(manager.context, intent);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery is requested before the connected broadcast goes out, so
            // onServicesDiscovered follows a connect. Other states, such as connecting, send
            // nothing.
            gatt.discoverServices();
            forward(new Intent("ACTION_GATT_CONNECTED_FIT_PLUS"));
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            forward(new Intent("ACTION_GATT_DISCONNECTED_FIT_PLUS"));
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // the screens hear the discovery before the characteristic's success, which cancels what they post on it
            forward(new Intent("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS"));
            manager.onServicesDiscovered(gatt.getServices());
        } else {
            forward(new Intent("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS"));
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // The status is not checked, so the extra holds whatever getValue() returns, even after a
        // failed read.
        forward(new Intent("ACTION_READ_CALLBACK").putExtra("read_chara", characteristic.getValue()));
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        forward(new Intent("ACTION_WRITE_CALLBACK"));
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // The changed value is not attached, so receivers learn only that data arrived.
        forward(new Intent("ACTION_DATA_AVAILABLE_FIT_PLUS"));
    }
}
