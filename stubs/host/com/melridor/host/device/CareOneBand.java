// Stand-in for the CareOne activity band ("Care One"), for the tests and the start: an LE peripheral with service
// 00000AF0 whose function characteristic (write 0AF6, notify 0AF7) and health characteristic (write 0AF1, notify 0AF2)
// carry the 20-byte cmd2 frames [command, sub-command, payload...] that src/main/java/com/melridor/command2 builds.
// It answers each frame from its own state and echoes the two header bytes in each reply:
//   function  2,1 basic info [4] firmware [7] battery · 2,2 hardware [4] · 2,3 battery [4] · 2,4 MAC [2..7]
//             2,5 and AA,12 serial number [2] length [3..] UTF-8 · 3,x settings it keeps (clock, alarms, step goal,
//             user info, wear config, idle window, anti-lost, handedness, sedentary reminder) · 3,49 reboot (drops the
//             link) · 4,1 bind · 4,2 with 55 AA 55 AA unbind (the magic packet) · 1,1 with 55 55 AA AA update: it
//             drops the link and enters its bootloader, a DfuTarget "DfuTarg" at its own address; after the
//             update it starts again with the application version of the init packet as its firmware version
//             5,1 incoming call (the band rings) · 5,2 call status (the ringing ends); no answer to these, for the
//             app reads none (BleController's event queue resends each on its 1 s timeout until it gives up)
//   health    8,1 start, 8,2 finish · 8,3 sport today, 8,4 sleep today, 8,5 sport history, 8,6 sleep history: with
//             payload 1 the day's packets then 8,EE (sent), with payload 2 an acknowledgement. The history passes give
//             one earlier day each, newest first, then an empty first packet.
// The packets are those that ActivityParser reads: [8, kind, packet number, length, ...]; packet 1 a header (date,
// minutes per item, item count, number of packets after it), packet 2 the day's totals, then the items (three 5-byte
// sport items or eight 2-byte sleep items a packet).
package com.melridor.host.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

public class CareOneBand extends LePeripheral {

    public static final String NAME = "Care One";
    public static final String ADDRESS = "00:1A:7D:DA:71:C1";
    private static final UUID SERVICE = UUID.fromString("00000af0-0000-1000-8000-00805f9b34fb");
    private static final UUID FUNC_WRITE = UUID.fromString("00000af6-0000-1000-8000-00805f9b34fb");
    private static final UUID FUNC_NOTIFY = UUID.fromString("00000af7-0000-1000-8000-00805f9b34fb");
    private static final UUID HEALTH_WRITE = UUID.fromString("00000af1-0000-1000-8000-00805f9b34fb");
    private static final UUID HEALTH_NOTIFY = UUID.fromString("00000af2-0000-1000-8000-00805f9b34fb");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MINUTES_PER_ITEM = 15;

    /** Steps counted in the 15 minutes that end at a time. */
    public static final class Steps {
        public final Date end;
        public final int steps, calories, distance, activeMinutes;

        public Steps(Date end, int steps, int calories, int distance, int activeMinutes) {
            this.end = end;
            this.steps = steps;
            this.calories = calories;
            this.distance = distance;
            this.activeMinutes = activeMinutes;
        }
    }

    /** A night: its end, and its stages in order, each a state (1 light, 2 awake, 3 deep) and minutes. */
    public static final class Night {
        public final Date end;
        public final int[][] stages;

        public Night(Date end, int[]... stages) {
            this.end = end;
            this.stages = stages;
        }
    }

    public int firmwareVersion = 4, hardwareVersion = 2, battery = 87;
    public String serialNumber = "C1A0004711";
    public boolean bound;
    public int reboots;
    /** What the app set: the clock's offset from the phone's, alarms 1..10 (setUserProfile payloads), the rest. */
    public long clockOffsetMillis;
    public boolean clockSet;
    public final byte[][] alarms = new byte[11][];
    public int stepGoal;
    /** setAlarmConfig: height, weight, gender, birthday as given; setWearConfig: unit, time format, date format. */
    public int height, weight, gender, birthYear, birthMonth, birthDay;
    public int unit, timeFormat, dateFormat;
    /** setDeviceSettings: idle window start and end (minutes of day), interval (minutes), days; the switches (3,34: the
     * wrist, as the app's sync and bench send it). */
    public int idleStart, idleEnd, idleInterval, idleDays;
    public boolean antiLost, rightHanded, sedentaryReminder;
    /** Whether the band shows an incoming call, a message waiting. */
    public boolean ringing;
    /** The band's records, by day (yyyymmdd). */
    public final TreeMap<Integer, List<Steps>> steps = new TreeMap<>();
    public final TreeMap<Integer, Night> nights = new TreeMap<>();
    /** Each frame heard, in order: "F " or "H " for its characteristic and the frame's first bytes in hex. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private int sportHistoryPass, sleepHistoryPass;
    private BluetoothGattCharacteristic funcNotify, healthNotify;
    private final Context context;
    /** The band in its bootloader during its last update (what it took), null before any. */
    public DfuTarget bootloader;

    public CareOneBand(Context context) {
        super(context, NAME, ADDRESS);
        this.context = context;
    }

    /** Puts a band in range of the phone; the test or run then gives it records with add. */
    public static CareOneBand putInRange(Context context) {
        CareOneBand band = new CareOneBand(context);
        band.comeInRange();
        return band;
    }

    public CareOneBand add(Steps record) {
        List<Steps> day = steps.get(day(record.end));
        if (day == null) {
            day = new ArrayList<>();
            steps.put(day(record.end), day);
        }
        day.add(record);
        return this;
    }

    public CareOneBand add(Night night) {
        nights.put(day(night.end), night);
        return this;
    }

    /** The band's clock. */
    public Date clock() {
        return new Date(System.currentTimeMillis() + clockOffsetMillis);
    }

    private static int day(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(FUNC_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        funcNotify = characteristic(FUNC_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(funcNotify);
        service.addCharacteristic(characteristic(HEALTH_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        healthNotify = characteristic(HEALTH_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(healthNotify);
        return Collections.singletonList(service);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        if (property == BluetoothGattCharacteristic.PROPERTY_NOTIFY) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE
                    | BluetoothGattDescriptor.PERMISSION_READ));
        }
        return c;
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic written, byte[] value) {
        final boolean health = written.getUuid().equals(HEALTH_WRITE);
        final byte[] frame = Arrays.copyOf(value, 20);
        heard.add((health ? "H " : "F ") + hex(frame, 8));
        if (!health && frame[0] == 4 && frame[1] == 2 && isMagic(frame)) {
            bound = false; // at once: the app may drop the link right after writing it
        }
        later(new Runnable() {
            @Override
            public void run() {
                if (health) {
                    answerHealth(frame);
                } else {
                    answerFunction(frame);
                }
            }
        });
    }

    private static boolean isMagic(byte[] f) {
        return f[2] == 0x55 && f[3] == (byte) 0xAA && f[4] == 0x55 && f[5] == (byte) 0xAA;
    }

    private void answerFunction(byte[] f) {
        byte[] r = new byte[20];
        r[0] = f[0];
        r[1] = f[1];
        int command = (f[0] & 0xff) << 8 | (f[1] & 0xff);
        switch (command) {
            case 0x0201:
                r[4] = (byte) firmwareVersion;
                r[7] = (byte) battery;
                break;
            case 0x0202:
                r[4] = (byte) hardwareVersion;
                break;
            case 0x0203:
                r[4] = (byte) battery;
                break;
            case 0x0204:
                String[] octets = ADDRESS.split(":");
                for (int i = 0; i < 6; i++) {
                    r[2 + i] = (byte) Integer.parseInt(octets[i], 16);
                }
                break;
            case 0x0205:
            case 0xAA0C:
                byte[] serial = serialNumber.getBytes(StandardCharsets.UTF_8);
                r[2] = (byte) serial.length;
                System.arraycopy(serial, 0, r, 3, serial.length);
                break;
            case 0x0301:
                Calendar set = Calendar.getInstance();
                set.set((f[2] & 0xff) | (f[3] & 0xff) << 8, (f[4] & 0xff) - 1, f[5], f[6], f[7], f[8]);
                clockOffsetMillis = (set.getTimeInMillis() / 1000 - System.currentTimeMillis() / 1000) * 1000;
                clockSet = true;
                break;
            case 0x0302:
                if (f[2] >= 1 && f[2] <= 10) {
                    alarms[f[2]] = Arrays.copyOfRange(f, 2, 9);
                }
                break;
            case 0x0303:
                stepGoal = (f[3] & 0xff) | (f[4] & 0xff) << 8 | (f[5] & 0xff) << 16 | (f[6] & 0xff) << 24;
                break;
            case 0x0310:
                height = f[2] & 0xff;
                weight = (f[3] & 0xff) | (f[4] & 0xff) << 8;
                gender = f[5];
                birthYear = (f[6] & 0xff) | (f[7] & 0xff) << 8;
                birthMonth = f[8];
                birthDay = f[9];
                break;
            case 0x0311:
                unit = f[2];
                timeFormat = f[5];
                dateFormat = f[7];
                break;
            case 0x0320:
                idleStart = f[2] * 60 + f[3];
                idleEnd = f[4] * 60 + f[5];
                idleInterval = (f[6] & 0xff) | (f[7] & 0xff) << 8;
                idleDays = f[8] & 0xff;
                break;
            case 0x0321:
                antiLost = f[2] != 0;
                break;
            case 0x0322:
                rightHanded = f[2] != 0;
                break;
            case 0x0340:
                sedentaryReminder = f[2] != 0;
                break;
            case 0x0331:
                reboots++;
                dropLink();
                return;
            case 0x0501:
            case 0x0502:
                ringing = f[1] == 1;
                return;
            case 0x0101:
                if (f[2] == 0x55 && f[3] == 0x55 && f[4] == (byte) 0xAA && f[5] == (byte) 0xAA) {
                    enterBootloader();
                }
                return;
            case 0x0401:
                bound = true;
                break;
            case 0x0402:
                if (!isMagic(f)) {
                    return;
                }
                break;
            default:
                return; // nothing it knows: no answer
        }
        notify(funcNotify, r);
    }

    private void enterBootloader() {
        goOutOfRange();
        bootloader = new DfuTarget(context, "DfuTarg", ADDRESS, new Runnable() {
            @Override
            public void run() {
                byte[] init = bootloader.initPacket;
                if (bootloader.image != null && init != null && init.length >= 8) {
                    firmwareVersion = (init[4] & 0xff) | (init[5] & 0xff) << 8;
                }
                shadowOf(device).setName(NAME);
                shadowOf(device).setGattConnectionInterceptor(CareOneBand.this);
                comeInRange();
            }
        });
        bootloader.comeInRange();
    }

    private void answerHealth(byte[] f) {
        if (f[0] != 8) {
            return;
        }
        int kind = f[1];
        switch (kind) {
            case 1:
                sportHistoryPass = 0;
                sleepHistoryPass = 0;
                notify(healthNotify, new byte[] {8, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                return;
            case 2:
                notify(healthNotify, new byte[] {8, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
                return;
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                return; // 8,EE from the app: the transfer is taken, no answer
        }
        if (f[2] == 2) {
            notify(healthNotify, new byte[] {8, (byte) kind, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            return;
        }
        int today = day(clock());
        List<byte[]> packets;
        if (kind == 3 || kind == 5) {
            Integer day = kind == 3 ? (steps.containsKey(today) ? today : null) : earlier(steps.headMap(today, false).descendingKeySet(), sportHistoryPass++);
            packets = sportPackets(kind, day);
        } else {
            Integer day = kind == 4 ? (nights.containsKey(today) ? today : null) : earlier(nights.headMap(today, false).descendingKeySet(), sleepHistoryPass++);
            packets = sleepPackets(kind, day == null ? null : nights.get(day));
        }
        for (byte[] packet : packets) {
            notify(healthNotify, packet);
        }
        notify(healthNotify, new byte[] {8, (byte) 0xEE, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    private static Integer earlier(Iterable<Integer> days, int index) {
        for (Integer day : days) {
            if (index-- == 0) {
                return day;
            }
        }
        return null;
    }

    private static byte[] packet(int kind, int number, int... payload) {
        byte[] p = new byte[20];
        p[0] = 8;
        p[1] = (byte) kind;
        p[2] = (byte) number;
        p[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) {
            p[4 + i] = (byte) payload[i];
        }
        return p;
    }

    /** The day's sport packets, or one empty first packet when there is no such day. */
    private List<byte[]> sportPackets(int kind, Integer day) {
        List<byte[]> packets = new ArrayList<>();
        if (day == null) {
            packets.add(packet(kind, 1));
            return packets;
        }
        int count = 24 * 60 / MINUTES_PER_ITEM; // the whole day's items, empty ones zero
        int[][] items = new int[count][];
        int total = 0, calories = 0, distance = 0, active = 0;
        for (Steps s : steps.get(day)) {
            Calendar c = Calendar.getInstance();
            c.setTime(s.end);
            int index = Math.max(0, (c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) - 1) / MINUTES_PER_ITEM);
            items[index] = new int[] {s.steps, s.activeMinutes, s.calories, s.distance};
            total += s.steps;
            calories += s.calories;
            distance += s.distance;
            active += s.activeMinutes;
        }
        int itemPackets = (count + 2) / 3;
        packets.add(packet(kind, 1, (day / 10000) & 0xff, (day / 10000) >> 8, day / 100 % 100, day % 100, 0, 0,
                MINUTES_PER_ITEM, count, 1 + itemPackets));
        packets.add(packet(kind, 2, le32(total, calories, distance, active)));
        for (int p = 0; p < itemPackets; p++) {
            int[] payload = new int[15];
            for (int j = 0; j < 3; j++) {
                int[] item = items[p * 3 + j];
                if (item != null) {
                    long bits = (item[0] & 0xFFFL) << 2 | (item[1] & 0xFL) << 14 | (item[2] & 0x3FFL) << 18
                            | (item[3] & 0xFFFL) << 28;
                    for (int k = 0; k < 5; k++) {
                        payload[j * 5 + k] = (int) (bits >> (8 * k) & 0xff);
                    }
                }
            }
            packets.add(packet(kind, 3 + p, payload));
        }
        return packets;
    }

    /** The night's sleep packets, or one empty first packet when there is none. */
    private static List<byte[]> sleepPackets(int kind, Night night) {
        List<byte[]> packets = new ArrayList<>();
        if (night == null) {
            packets.add(packet(kind, 1));
            return packets;
        }
        Calendar c = Calendar.getInstance();
        c.setTime(night.end);
        int minutes = 0, light = 0, deep = 0, awake = 0, lightMinutes = 0, deepMinutes = 0;
        for (int[] stage : night.stages) {
            minutes += stage[1];
            if (stage[0] == 1) {
                light++;
                lightMinutes += stage[1];
            } else if (stage[0] == 3) {
                deep++;
                deepMinutes += stage[1];
            } else {
                awake++;
            }
        }
        int itemPackets = (night.stages.length + 7) / 8;
        int year = c.get(Calendar.YEAR);
        packets.add(packet(kind, 1, year & 0xff, year >> 8, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), minutes & 0xff, minutes >> 8, night.stages.length,
                1 + itemPackets));
        packets.add(packet(kind, 2, light, deep, awake, lightMinutes & 0xff, lightMinutes >> 8, deepMinutes & 0xff,
                deepMinutes >> 8));
        for (int p = 0; p < itemPackets; p++) {
            int[] payload = new int[16];
            for (int j = 0; j < 8 && p * 8 + j < night.stages.length; j++) {
                payload[j * 2] = night.stages[p * 8 + j][0];
                payload[j * 2 + 1] = night.stages[p * 8 + j][1];
            }
            packets.add(packet(kind, 3 + p, payload));
        }
        return packets;
    }

    private static int[] le32(int... values) {
        int[] bytes = new int[values.length * 4];
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < 4; k++) {
                bytes[i * 4 + k] = values[i] >> (8 * k) & 0xff;
            }
        }
        return bytes;
    }

    private static String hex(byte[] bytes, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append(String.format("%02x", bytes[i]));
        }
        return text.toString();
    }
}
