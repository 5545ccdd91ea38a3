// Part of the host for the tests and the start: a Bluetooth LE peripheral played through Robolectric's Bluetooth
// shadows, the part that the device stand-ins of this package share. While in range it advertises its name to the
// phone's LE scans; it takes the app's GATT connection, offers the services of the device, hears each characteristic
// write and answers with notifications, and drops the link when the device does or goes out of range.
package com.melridor.host.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public abstract class LePeripheral extends BluetoothGattCallback
        implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** How often the device advertises while in range, on the main looper's clock. */
    private static final long ADVERTISING_INTERVAL_MS = 100;

    protected final BluetoothDevice device;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, -60, scanRecord());
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };
    private boolean inRange;
    /** The link to the app, null when there is none; app is the app's own callback. */
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    protected LePeripheral(Context context, String name, String address) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    /** The services of the device, made anew for each connection. */
    protected abstract List<BluetoothGattService> services();

    /** A value the app wrote to a characteristic of the device. */
    protected abstract void onWrite(BluetoothGattCharacteristic characteristic, byte[] value);

    /** Starts advertising. */
    public void comeInRange() {
        inRange = true;
        handler.removeCallbacks(advertise);
        handler.post(advertise);
    }

    /** Stops advertising and drops the link. */
    public void goOutOfRange() {
        inRange = false;
        handler.removeCallbacks(advertise);
        dropLink();
    }

    public boolean isLinked() {
        return gatt != null;
    }

    /** The advertisement: the complete local name. */
    private byte[] scanRecord() {
        byte[] name = device.getName().getBytes(StandardCharsets.US_ASCII);
        byte[] record = new byte[name.length + 2];
        record[0] = (byte) (name.length + 1);
        record[1] = 0x09;
        System.arraycopy(name, 0, record, 2, name.length);
        return record;
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        if (!inRange) {
            return; // nothing answers: the connection never comes up
        }
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(characteristic);
            }
        }
        gatt = newGatt;
        // the device answers after connectGatt has returned, as over the air
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == newGatt) {
                    shadowOf(newGatt).notifyConnection(device.getAddress());
                }
            }
        }, connectionDelayMillis());
    }

    /** How long the link takes to come up, on the main looper's clock. */
    protected long connectionDelayMillis() {
        return 0;
    }

    /** Drops the link: the app hears the disconnection. */
    protected void dropLink() {
        BluetoothGatt linked = gatt;
        if (linked != null) {
            shadowOf(linked).notifyDisconnection(device.getAddress());
            gatt = null;
        }
    }

    /** Sends a value to the app as a notification of the characteristic. */
    protected void notify(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt != null) {
            characteristic.setValue(value);
            app.onCharacteristicChanged(gatt, characteristic, value);
        }
    }

    /** Runs the device's part later on the main looper, as a device answers after the write. */
    protected void later(Runnable work) {
        handler.post(work);
    }

    /** A change of the link reaches the app later, as from the Bluetooth stack, and not once the app closed it. */
    @Override
    public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
        if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
            gatt = null;
        }
        final BluetoothGattCallback to = app;
        later(new Runnable() {
            @Override
            public void run() {
                if (!shadowOf(g).isClosed()) {
                    to.onConnectionStateChange(g, status, newState);
                }
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    /** The value a read of the characteristic answers with; Robolectric reads only one that holds a value already. */
    protected byte[] onRead(BluetoothGattCharacteristic characteristic) {
        return characteristic.getValue();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value,
            int status) {
        byte[] answer = onRead(characteristic);
        characteristic.setValue(answer);
        app.onCharacteristicRead(g, characteristic, answer, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue().clone();
        app.onCharacteristicWrite(g, characteristic, status);
        if (g == gatt) {
            onWrite(characteristic, value);
        }
    }
}
