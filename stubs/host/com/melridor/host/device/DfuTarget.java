// Stand-in for a band in its bootloader, for the tests and the start: the Nordic legacy DFU target that a Care ("MTK"),
// a CareX ("MTK4") or a CareOne ("DfuTarg") becomes when the app tells it to update, or stays when an update broke off.
// An LE peripheral with DFU service 00001530-1212-efde-1523-785feabcd123: control point 00001531 (write, notify) and
// packet 00001532 (write without response). It answers the steps that the app's two DfuService classes send:
//   C 01 [type]  start; P the sizes (uint32 LE, the last one the application's)            C -> 10 01 01
//   C 02 00, P the init packet, C 02 01                                                     C -> 10 02 01
//   C 03, P the image                          10 03 01 once all bytes are in, 10 03 04 when more come than announced
//   C 04  validate: 10 04 01 when the image has the announced size, else 10 04 05
//   C 05  activate and reset: it drops the link, stops advertising and runs what was given as its reset (the band
//         starting its new firmware)
// It keeps the init packet and the image once validated.
package com.melridor.host.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DfuTarget extends LePeripheral {

    private static final String BASE = "-1212-efde-1523-785feabcd123";
    private static final UUID SERVICE = UUID.fromString("00001530" + BASE);
    private static final UUID CONTROL_POINT = UUID.fromString("00001531" + BASE);
    private static final UUID PACKET = UUID.fromString("00001532" + BASE);
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** The init packet and the application image it took (the image once validated), null before. */
    public byte[] initPacket, image;
    private final Runnable reset;
    private BluetoothGattCharacteristic controlPoint;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int op, size;

    /** A target advertised under name at address; reset runs after it activated an image (null: nothing runs). */
    public DfuTarget(Context context, String name, String address, Runnable reset) {
        super(context, name, address);
        this.reset = reset;
    }

    /** Puts a band stuck in its bootloader in range. */
    public static DfuTarget putInRange(Context context, String name, String address) {
        DfuTarget target = new DfuTarget(context, name, address, null);
        target.comeInRange();
        return target;
    }

    /** A link takes its time: an app that reconnects at once whenever services are missing does so at that pace. */
    @Override
    protected long connectionDelayMillis() {
        return 50;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        controlPoint = new BluetoothGattCharacteristic(CONTROL_POINT, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        controlPoint.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(controlPoint);
        service.addCharacteristic(new BluetoothGattCharacteristic(PACKET,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (characteristic.getUuid().equals(CONTROL_POINT)) {
            op = value[0];
            if (op == 1 || op == 3) {
                received.reset();
            } else if (op == 2 && value[1] == 1) {
                initPacket = received.toByteArray();
                answer(1);
            } else if (op == 4) {
                boolean whole = received.size() == size;
                image = whole ? received.toByteArray() : null;
                answer(whole ? 1 : 5);
            } else if (op == 5) {
                dropLink();
                goOutOfRange();
                if (reset != null) {
                    later(reset);
                }
            }
        } else if (op == 1) {
            size = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt(value.length - 4);
            answer(1);
        } else if (op == 2 || op == 3) {
            received.write(value, 0, value.length);
            if (op == 3 && received.size() >= size) {
                answer(received.size() == size ? 1 : 4);
            }
        }
    }

    /** The response to the current operation. */
    private void answer(int status) {
        notify(controlPoint, new byte[] {0x10, (byte) op, (byte) status});
    }
}
