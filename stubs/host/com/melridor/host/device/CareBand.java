// Stand-in for the MelriDor CARE activity band, for the tests and the start (CareXBand plays the CAREX on the same
// protocol): an LE peripheral named "MelriDor CARE" with service 00001578-2d2e-4546-494c-52554f594f47, its notify
// characteristic ...1579 (readable: the battery level) and its write characteristic ...1580. It answers the packets
// that com.melridor.command.PacketBuilder and fit/ble/BleManager build from its own state, in the layouts that
// BleManager, CareTypeBroadcaster, fit/CareReceiver and the pairing receivers parse (first byte the opcode, 'session'
// the session id it handed out, integers little-endian):
//   {1}                          pairing request: shows a new code, answers 3 [time LE32] [4 digits] [session]
//   1 1 [time LE32] [4 digits]   log-in with its pairing (while pairing: keeps it): answers 2 [session], else 0x17
//   4 session                    pairing mode ends: no answer
//   9 session [local time LE32]  sets the clock: 0x13
//   17 session [item] ...        user info (1), alarm (2 old layout, 13), step target (3), unit (4), time format (5),
//                                auto light (6), idle alert (7), BLE alert (8), ANT+ (9), handedness (10): 0x12
//   32 session                   update the settings: 0x21
//   10 session [source] [2 [length] [text]]  a phone event, which it shows (shownSource, shown): 0x14
//   7 session [-1 LE32]          sends its records, one a notification: 8 session 4 [local time LE32] [steps LE16]
//                                [distance LE16] [calories LE16] or 8 session 3 [local time LE32] [score LE16],
//                                then 8 session 5 [count LE32]
//   15 session                   clears its records: 0x10
//   13 session [1|2|3]           14 session [1|2|3] [length] firmware version, serial number or MAC (bytes reversed)
//   21 session                   update: it drops the link and enters its bootloader, a DfuTarget "MTK" (a CAREX:
//                                "MTK4") at its own address; after the update it starts again, keeping its pairing,
//                                with the version that the image it took names ("... firmware 2.01.03, ...")
// A read of the notify characteristic gives its battery level. Notifications reach the phone AIR_MS after the band
// sends them, as over the air.
package com.melridor.host.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

public class CareBand extends LePeripheral {

    public static final String NAME = "MelriDor CARE";
    public static final String ADDRESS = "00:1A:7D:DA:71:11";
    private static final long AIR_MS = 50;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** A record the band holds: steps (with distance and calories) or sleep (a score), at a time. */
    public static final class Record {
        public final boolean sleep;
        public final Date when;
        public final int steps, distance, calories, score;

        private Record(boolean sleep, Date when, int steps, int distance, int calories, int score) {
            this.sleep = sleep;
            this.when = when;
            this.steps = steps;
            this.distance = distance;
            this.calories = calories;
            this.score = score;
        }

        public static Record steps(Date when, int steps, int distance, int calories) {
            return new Record(false, when, steps, distance, calories, 0);
        }

        public static Record sleep(Date when, int score) {
            return new Record(true, when, 0, 0, 0, score);
        }
    }

    public int battery = 87;
    public String firmware = "2.01.03";
    public String serial = "CA0001234";
    /** The records it holds, oldest first. */
    public final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    /** The settings written to it, by item of packet 17 (1 user info .. 10 handedness), and the alarms by slot. */
    public final Map<Integer, byte[]> settings = new HashMap<>();
    public final Map<Integer, byte[]> alarms = new HashMap<>();
    /** The band in its bootloader during its last update (what it took), null before any. */
    public DfuTarget bootloader;
    /** The last phone event it shows: its source code and text; null before any. */
    public int shownSource;
    public String shown;
    /** Each packet heard, in order, in hex. */
    public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /** Its pairing: the time and the code it showed, and whether the phone took it; the session it handed out. */
    public int pairTime;
    public final byte[] code = new byte[4];
    public boolean paired;
    private boolean pairing;
    private byte session;
    /** The clock: the local seconds it was set to, and the phone's time then. */
    private long clockSetTo, clockSetAt;
    private final Random random = new Random();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final UUID serviceUuid, notifyUuid, writeUuid;
    private final Context context;
    private final String name, bootloaderName;
    private BluetoothGattCharacteristic notifier;

    public CareBand(Context context) {
        this(context, NAME, ADDRESS, "1578", "1579", "1580", "MTK");
    }

    protected CareBand(Context context, String name, String address, String service, String notify, String write,
            String bootloaderName) {
        super(context, name, address);
        this.context = context;
        this.name = name;
        this.bootloaderName = bootloaderName;
        serviceUuid = uuid(service);
        notifyUuid = uuid(notify);
        writeUuid = uuid(write);
    }

    private static UUID uuid(String part) {
        return UUID.fromString("0000" + part + "-2d2e-4546-494c-52554f594f47");
    }

    /** Puts a Care band holding the records in range of the phone. */
    public static CareBand putInRange(Context context, Record... held) {
        return CareBand.fill(new CareBand(context), held);
    }

    static <T extends CareBand> T fill(T band, Record... held) {
        Collections.addAll(band.records, held);
        band.comeInRange();
        return band;
    }

    /** Its clock in local seconds, as the app sets it; 0 and counting when never set. */
    public long clock() {
        return clockSetTo + (System.currentTimeMillis() - clockSetAt) / 1000;
    }

    /** The step target written to it. */
    public int stepTarget() {
        return ByteBuffer.wrap(settings.get(3), 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifier = new BluetoothGattCharacteristic(notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        notifier.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        notifier.setValue(new byte[] {(byte) battery});
        service.addCharacteristic(notifier);
        service.addCharacteristic(new BluetoothGattCharacteristic(writeUuid, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        return Collections.singletonList(service);
    }

    @Override
    protected byte[] onRead(BluetoothGattCharacteristic characteristic) {
        return new byte[] {(byte) battery};
    }

    @Override
    protected void onWrite(BluetoothGattCharacteristic written, final byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : value) {
            hex.append(String.format("%02x", b));
        }
        heard.add(hex.toString());
        later(new Runnable() {
            @Override
            public void run() {
                answer(value);
            }
        });
    }

    /** Answers one packet; a CAREX answers one more. */
    protected void answer(byte[] packet) {
        switch (packet[0]) {
            case 1:
                if (packet.length == 1) {
                    startPairing();
                } else if (packet.length == 10 && sameCode(packet, 2)) {
                    if (pairing) {
                        commitPairing();
                    }
                    send(paired ? 2 : 0x17, session);
                } else {
                    send(0x17);
                }
                break;
            case 4:
                break;
            case 9:
                clockSetTo = ByteBuffer.wrap(packet, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xffffffffL;
                clockSetAt = System.currentTimeMillis();
                send(0x13);
                break;
            case 17:
                if (packet[2] == 2 || packet[2] == 13) {
                    alarms.put((int) packet[3], packet.clone());
                } else {
                    settings.put((int) packet[2], packet.clone());
                }
                send(0x12);
                break;
            case 32:
                send(0x21);
                break;
            case 10:
                shownSource = packet[2];
                shown = packet.length < 5 ? "" : new String(packet, 5, packet[4] & 0xff, StandardCharsets.UTF_8);
                send(0x14);
                break;
            case 7:
                sendRecords();
                break;
            case 15:
                records.clear();
                send(0x10);
                break;
            case 13:
                int item = packet[2];
                byte[] text = item == 1 ? firmware.getBytes(StandardCharsets.UTF_8)
                        : item == 2 ? serial.getBytes(StandardCharsets.UTF_8) : macReversed();
                byte[] reply = new byte[4 + text.length];
                reply[0] = 14;
                reply[1] = session;
                reply[2] = (byte) item;
                reply[3] = (byte) text.length;
                System.arraycopy(text, 0, reply, 4, text.length);
                send(reply);
                break;
            case 21:
                enterBootloader();
                break;
            default:
                break;
        }
    }

    private void enterBootloader() {
        goOutOfRange();
        bootloader = new DfuTarget(context, bootloaderName, device.getAddress(), new Runnable() {
            @Override
            public void run() {
                String text = bootloader.image == null ? "" : new String(bootloader.image, StandardCharsets.US_ASCII);
                int at = text.indexOf("firmware ");
                if (at >= 0 && text.indexOf(',', at) > 0) {
                    firmware = text.substring(at + 9, text.indexOf(',', at));
                }
                shadowOf(device).setName(name);
                shadowOf(device).setGattConnectionInterceptor(CareBand.this);
                comeInRange();
            }
        });
        bootloader.comeInRange();
    }

    /** Commits the pairing it showed; a CAREX does so on its own packet. */
    protected void commitPairing() {
        pairing = false;
        paired = true;
    }

    private void startPairing() {
        pairing = true;
        paired = false;
        pairTime = (int) (System.currentTimeMillis() / 1000 % 100000000);
        for (int i = 0; i < 4; i++) {
            code[i] = (byte) random.nextInt(10);
        }
        session = (byte) (1 + random.nextInt(100));
        ByteBuffer reply = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        reply.put((byte) 3).putInt(pairTime).put(code).put(session);
        send(reply.array());
    }

    /** The code as the user reads it off the band. */
    public String shownCode() {
        return String.format("%d%d%d%d", code[0], code[1], code[2], code[3]);
    }

    private boolean sameCode(byte[] packet, int at) {
        int time = ByteBuffer.wrap(packet, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        return time == pairTime && packet[at + 4] == code[0] && packet[at + 5] == code[1] && packet[at + 6] == code[2]
                && packet[at + 7] == code[3];
    }

    private void sendRecords() {
        List<Record> held;
        synchronized (records) {
            held = new ArrayList<>(records);
        }
        for (Record record : held) {
            ByteBuffer packet = ByteBuffer.allocate(record.sleep ? 9 : 13).order(ByteOrder.LITTLE_ENDIAN);
            packet.put((byte) 8).put(session).put((byte) (record.sleep ? 3 : 4)).putInt(localSeconds(record.when));
            if (record.sleep) {
                packet.putShort((short) record.score);
            } else {
                packet.putShort((short) record.steps).putShort((short) record.distance).putShort((short) record.calories);
            }
            send(packet.array());
        }
        send(ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN).put((byte) 8).put(session).put((byte) 5)
                .putInt(held.size()).array());
    }

    /** The band counts local wall-clock seconds. */
    private static int localSeconds(Date when) {
        TimeZone zone = TimeZone.getDefault();
        return (int) ((when.getTime() + zone.getRawOffset() + (zone.inDaylightTime(new Date()) ? zone.getDSTSavings() : 0))
                / 1000);
    }

    private byte[] macReversed() {
        String[] parts = device.getAddress().split(":");
        byte[] mac = new byte[6];
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[5 - i], 16);
        }
        return mac;
    }

    protected void send(int... bytes) {
        byte[] packet = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        send(packet);
    }

    protected void send(final byte[] packet) {
        air.postDelayed(new Runnable() {
            @Override
            public void run() {
                CareBand.this.notify(notifier, packet);
            }
        }, AIR_MS);
    }

    protected byte session() {
        return session;
    }
}
