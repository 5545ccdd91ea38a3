// Stand-in for the MELRIDOR Fit S100 scale, for the tests and the start: an LE peripheral named "MELRIDOR Fit S100"
// with service 1802 and its characteristic 2a06, which the app writes and which notifies. It decodes the requests that
// the native library MelriDorFitBLEProtocol-jni builds (their layout is at the top of
// src/main/c/MelriDorFitBLEProtocol-jni.c) and answers from its own state: its clock, four user slots with their
// settings, the records of each user, its model name. A reply goes out one byte a notification, in the layouts that
// the app parses (ScaleEventReceiver, FitUtils.parseWeightPacket and parseBloodPressurePacket):
//   model    6 ASCII bytes
//   OK       'o' 'k' [command id] [0, or 1 for a user slot it does not have]
//   record   'd' 'w' [command id] [user] [record number, LE 16, 0 when there are no more] [seconds, LE 32]
//            [weight, 4 ASCII digits, the last one tenths]
//   setting  'd' 's' [command id] [user] [age] [flags] [height, 4 ASCII digits]
//   loopback the request itself
package com.melridor.host.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class S100Scale extends LePeripheral {

    public static final String NAME = "MELRIDOR Fit S100";
    public static final String ADDRESS = "00:1A:7D:DA:71:00";
    private static final UUID SERVICE = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("00002a06-0000-1000-8000-00805f9b34fb");

    /** A weighing the scale holds: the user slot (1..4), the weight in kg, the time in seconds since 1970 (UTC). */
    public static final class Record {
        public final int user;
        public final float kg;
        public final long seconds;

        public Record(int user, float kg, Date when) {
            this.user = user;
            this.kg = kg;
            this.seconds = when.getTime() / 1000;
        }
    }

    public final String model = "MFS100";
    /** The records of each user slot, index 1..4, oldest first. */
    public final List<List<Record>> records = new ArrayList<>();
    /** The setting of each user slot, index 1..4: age, flags, 4 height digits; null until one is set. */
    public final byte[][] settings = new byte[5][];
    /** Each request heard, in order: its two letters and its payload in hex, e.g. "CU 01". */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /** The clock: the seconds it was set to, and the phone's time then. */
    private long clockSetTo, clockSetAt;
    private int lastId = -1;
    private BluetoothGattCharacteristic characteristic;

    public S100Scale(Context context) {
        super(context, NAME, ADDRESS);
        for (int user = 0; user <= 4; user++) {
            records.add(new ArrayList<Record>());
        }
    }

    /** Puts a scale holding the records in range of the phone. */
    public static S100Scale putInRange(Context context, Record... held) {
        S100Scale scale = new S100Scale(context);
        for (Record record : held) {
            scale.records.get(record.user).add(record);
        }
        scale.comeInRange();
        return scale;
    }

    /** The scale's clock, in seconds since 1970 (UTC); 0 and counting when it was never set. */
    public long clock() {
        return clockSetTo + (System.currentTimeMillis() - clockSetAt) / 1000;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(characteristic);
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic written, final byte[] value) {
        if (value.length < 4 || value.length != 4 + (value[3] & 0xff) || (value[2] & 0xff) == lastId) {
            return; // not a request, or one already answered
        }
        lastId = value[2] & 0xff;
        later(new Runnable() {
            @Override
            public void run() {
                answer(value);
            }
        });
    }

    private void answer(byte[] request) {
        String name = new String(request, 0, 2, StandardCharsets.US_ASCII);
        byte id = request[2];
        byte[] payload = Arrays.copyOfRange(request, 4, request.length);
        heard.add(name + " " + hex(payload));
        int user = payload.length > 0 ? payload[0] : 0;
        boolean slot = user >= 1 && user <= 4;
        switch (name) {
            case "DM":
                reply(model.getBytes(StandardCharsets.US_ASCII));
                break;
            case "BK":
                dropLink();
                break;
            case "TM":
                clockSetTo = (payload[0] & 0xffL) | (payload[1] & 0xffL) << 8 | (payload[2] & 0xffL) << 16
                        | (payload[3] & 0xffL) << 24;
                clockSetAt = System.currentTimeMillis();
                reply(new byte[] {'o', 'k', id, 0});
                break;
            case "CU":
                if (slot) {
                    records.get(user).clear();
                }
                reply(new byte[] {'o', 'k', id, (byte) (slot ? 0 : 1)});
                break;
            case "SS":
                if (slot) {
                    settings[user] = Arrays.copyOfRange(payload, 1, 7);
                }
                reply(new byte[] {'o', 'k', id, (byte) (slot ? 0 : 1)});
                break;
            case "GS": {
                byte[] setting = slot && settings[user] != null ? settings[user] : new byte[6];
                byte[] reply = {'d', 's', id, (byte) user, 0, 0, 0, 0, 0, 0};
                System.arraycopy(setting, 0, reply, 4, 6);
                reply(reply);
                break;
            }
            case "UR": {
                int number = (payload[1] & 0xff) | (payload[2] & 0xff) << 8;
                Record record = slot && number >= 1 && number <= records.get(user).size()
                        ? records.get(user).get(number - 1) : null;
                byte[] reply = {'d', 'w', id, (byte) user, 0, 0, 0, 0, 0, 0, '0', '0', '0', '0'};
                if (record != null) {
                    reply[4] = (byte) number;
                    reply[5] = (byte) (number >> 8);
                    for (int i = 0; i < 4; i++) {
                        reply[6 + i] = (byte) (record.seconds >> (8 * i));
                    }
                    byte[] digits = String.format(Locale.US, "%04d", Math.round(record.kg * 10))
                            .getBytes(StandardCharsets.US_ASCII);
                    System.arraycopy(digits, 0, reply, 10, 4);
                }
                reply(reply);
                break;
            }
            case "LB":
                reply(request);
                break;
            default:
                break;
        }
    }

    /** One notification a byte. */
    private void reply(byte[] bytes) {
        for (byte b : bytes) {
            notify(characteristic, new byte[] {b});
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
