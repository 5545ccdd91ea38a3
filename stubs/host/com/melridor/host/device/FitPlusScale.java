// Stand-in for the MELRIDOR FitPlus scale, for the tests and the start: an LE peripheral named "Electronic Scale" with
// service fff0 and its characteristic fff4, which is read and, once the app has written its 2902 descriptor, notifies.
// It holds what its display shows: 0.0 while nobody stands on it and while a weight settles after someone steps on,
// then the settled weight. Each change of the display goes out as a notification and a read answers with it, in a
// frame of the project's choice (the app reads bytes 4-5 only, GattBroadcastReceiver):
//   [0xAC] [6, the frame's length] [0 settling, 1 settled] [0, kg] [weight x 10, big-endian 16]
package com.melridor.host.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FitPlusScale extends LePeripheral {

    public static final String NAME = "Electronic Scale";
    public static final String ADDRESS = "00:1A:7D:DA:72:00";
    /** How long a weight takes to settle after someone steps on, on the main looper's clock. */
    public static final long SETTLE_MS = 2500;
    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** How many times the app has connected to it. */
    public int connections;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The display: the weight in tenths of a kg, and whether it has settled. */
    private int tenths;
    private boolean settled;
    private BluetoothGattCharacteristic characteristic;

    public FitPlusScale(Context context) {
        super(context, NAME, ADDRESS);
    }

    /** Puts a scale that nobody stands on in range of the phone. */
    public static FitPlusScale putInRange(Context context) {
        FitPlusScale scale = new FitPlusScale(context);
        scale.comeInRange();
        return scale;
    }

    /** Someone of the weight steps on: the display shows 0.0, then the weight once it has settled. */
    public void stepOn(final float kg) {
        handler.removeCallbacksAndMessages(null);
        show(0, false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                show(Math.round(kg * 10), true);
            }
        }, SETTLE_MS);
    }

    /** The one on the scale steps off: the display goes back to 0.0. */
    public void stepOff() {
        handler.removeCallbacksAndMessages(null);
        show(0, false);
    }

    /** What the display shows, in kg. */
    public float shown() {
        return tenths / 10f;
    }

    private void show(int weightTenths, boolean isSettled) {
        tenths = weightTenths;
        settled = isSettled;
        BluetoothGattDescriptor cccd = characteristic == null ? null : characteristic.getDescriptor(CCCD);
        if (cccd != null && Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            notify(characteristic, frame());
        }
    }

    private byte[] frame() {
        return new byte[] {(byte) 0xac, 6, (byte) (settled ? 1 : 0), 0, (byte) (tenths >> 8), (byte) tenths};
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        super.onNewGattConnection(gatt);
        if (isLinked()) {
            connections++;
        }
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        characteristic.setValue(frame());
        service.addCharacteristic(characteristic);
        return Collections.singletonList(service);
    }

    @Override
    protected byte[] onRead(BluetoothGattCharacteristic read) {
        return frame();
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic written, byte[] value) {
        // nothing of the scale is written
    }
}
