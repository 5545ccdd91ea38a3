package com.melridor.fwupdate.v20140707;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Test helper: a band in DFU mode played through Robolectric's Bluetooth shadows. It keeps every value written to it
 * (hex, in order) and answers the legacy DFU steps; a band without DFU offers only its own service. It also keeps the
 * progress and error broadcasts that the activity would hear.
 */
public class DfuPeer extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final String MAC = "00:11:22:33:44:55";
    private static final String BASE = "-1212-efde-1523-785feabcd123";

    public final List<String> written = Collections.synchronizedList(new ArrayList<String>());
    public final List<Integer> progress = new ArrayList<>(), errors = new ArrayList<>();
    private final boolean hasDfu;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic controlPoint;
    private int op, size, received;

    public DfuPeer(boolean hasDfu) {
        this.hasDfu = hasDfu;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(MAC)).setGattConnectionInterceptor(this);
        IntentFilter filter = new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getAction().endsWith("PROGRESS")) {
                    progress.add(intent.getIntExtra(DfuService.EXTRA_PROGRESS, 0));
                } else {
                    errors.add(intent.getIntExtra(DfuService.EXTRA_ERROR_MESSAGE, 0));
                }
            }
        }, filter);
    }

    /** Starts the service as the activity does and plays the main looper until it reports the end. */
    public void run(Class<? extends Service> service, Intent intent) throws InterruptedException {
        ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !progress.contains(-6) && errors.isEmpty(); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.destroy();
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(hasDfu ? "00001530" + BASE
                : "00001579-2d2e-4546-494c-52554f594f47"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(UUID.fromString("00001531" + BASE), BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00001532" + BASE),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        written.add(hex(descriptor.getValue()));
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        byte[] value = characteristic.getValue();
        written.add(hex(value));
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (characteristic == controlPoint) {
            op = value[0];
            received = 0;
            if (op == 2 && value[1] == 1 || op == 4) {
                answer(gatt);
            } else if (op == 5) {
                shadowOf(gatt.getDevice()).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        } else if (op == 1) {
            size = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt(value.length - 4);
            answer(gatt);
        } else if (op == 3 && (received += value.length) == size) {
            answer(gatt);
        }
    }

    private void answer(BluetoothGatt gatt) {
        app.onCharacteristicChanged(gatt, controlPoint, new byte[] {0x10, (byte) op, 0x01});
    }

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
