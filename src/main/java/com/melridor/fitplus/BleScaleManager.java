/*
 * Runs the Bluetooth LE link to the scale. startScan(Context) stores the context, creates the
 * handler, adapter and forwarder, then starts a scan that StopScanTask ends after 1 s. During the
 * scan, ScanCallbackImpl fills scannedAddresses and scannedRssi. StopScanTask then connects to the
 * strongest device through connectDevice, which opens a GATT connection. onServicesDiscovered
 * picks the notifying characteristic that readData later reads. release stops any scan and closes
 * the connection. After release, startScan(Context) must run again before startScan().
 */
package com.melridor.fitplus;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import junit.framework.Assert;

public class BleScaleManager {
    /**
     * Set only by startScan(Context). Both startScan() and StopScanTask depend on it.
     */
    BluetoothAdapter bluetoothAdapter;
    Handler scanHandler = null;
    /**
     * True between startLeScan and the timer or an explicit stop. stopScan and release check it
     * before calling stopLeScan.
     */
    boolean scanning = false;

    public BluetoothGatt gatt = null;
    /**
     * Stays null until onServicesDiscovered finds a characteristic with the notify property. While
     * it is null, readData does nothing.
     */
    private BluetoothGattCharacteristic dataCharacteristic = null;

    Context context = null;
    BroadcastForwarder broadcaster = null;

    public String deviceAddress = null;
    /**
     * Parallel to scannedRssi: entry i of each list belongs to the same device. StopScanTask
     * clears both lists after every scan.
     */
    ArrayList<String> scannedAddresses = new ArrayList<String>();
    ArrayList<Integer> scannedRssi = new ArrayList<Integer>();

    Runnable stopScanTask = new StopScanTask(this);

    BluetoothAdapter.LeScanCallback scanCallback = new ScanCallbackImpl(this);

    private final BluetoothGattCallback gattCallback = new GattCallbackImpl(this);

    /**
     * Must be called before the no-argument startScan. The Handler is created here on the calling
     * thread's looper, so the 1 s timer runs on that thread.
     */
    public void startScan(Context context) {
        this.context = context;
        scanHandler = new Handler();
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        broadcaster = new BroadcastForwarder();

        startScan();
    }

    /**
     * Only starts an asynchronous read. The value arrives later through the GATT callback, not as
     * a return value.
     */
    public void readData() {
        if (dataCharacteristic != null && gatt != null) {
            gatt.readCharacteristic(dataCharacteristic);
        }
    }

    /**
     * Scans again with the context, adapter and handler from startScan(Context).
     */
    public void startScan() {
        // The stop timer is posted before the scan starts, so each scan lasts about 1000 ms before
        // a device is chosen.
        scanHandler.postDelayed(stopScanTask, 1000L);
        scanning = true;
        bluetoothAdapter.startLeScan(scanCallback);
    }

    /**
     * Stores the address, then opens the GATT connection with autoConnect false, so the connection
     * is attempted once directly. It returns true in every case.
     */
    boolean connectDevice(String deviceAddress) {
        if (bluetoothAdapter == null || deviceAddress == null) {
            Assert.assertFalse(false);
        }
        if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
            Assert.assertFalse(false);
        }
        this.deviceAddress = deviceAddress;
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(this.deviceAddress);
        gatt = device.connectGatt(context, false, gattCallback);
        return true;
    }

    /**
     * Searches every service with the 0xfff0 UUID. In each one, the first characteristic with the
     * notify property is chosen and notifications are turned on for it. The outcome is broadcast
     * directly through the context, not through the forwarder.
     */
    void onServicesDiscovered(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;

        UUID mainServiceUUD = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        UUID commandCharacterUUID = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
        // 0x2902 is the standard Client Characteristic Configuration descriptor. Writing
        // ENABLE_NOTIFICATION_VALUE to it asks the device to send notifications.
        UUID responseDescriptorUUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        UUID uuid = null;

        for (BluetoothGattService gattService : gattServices) {
            uuid = gattService.getUuid();
            if (uuid.equals(mainServiceUUD)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    int charaProp = gattCharacteristic.getProperties();

                    if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        dataCharacteristic = gattCharacteristic;
                        gatt.setCharacteristicNotification(dataCharacteristic, true);
                        BluetoothGattDescriptor descriptor = dataCharacteristic
                                .getDescriptor(responseDescriptorUUID);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                        // Stops looking at this service's characteristics only. The outer loop
                        // still checks the remaining services.
                        break;
                    }
                }
            }
        }
        if (dataCharacteristic == null) {
            context.sendBroadcast(new Intent("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR"));
            dataCharacteristic = null;
        } else {
            context.sendBroadcast(new Intent("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS"));
        }
    }


    /**
     * Ends a running scan before its 1 s timer picks a device; an open connection stays.
     */
    public void stopScan() {
        if (scanHandler != null)
            scanHandler.removeCallbacks(stopScanTask);
        if (scanning)
            bluetoothAdapter.stopLeScan(scanCallback);
        scanning = false;
    }

    /**
     * Stops the timer and any running scan, then disconnects and closes the GATT connection. The
     * handler and forwarder are dropped too, so a later scan needs startScan(Context) again.
     */
    public void release() {

        if (scanHandler != null)
            scanHandler.removeCallbacks(stopScanTask);

        if (scanning)
            bluetoothAdapter.stopLeScan(scanCallback);

        if (gatt != null) {
            // The connection is disconnected before it is closed, and gatt is set to null so
            // readData becomes a no-op.
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        scanHandler = null;
        broadcaster = null;
    }


}
