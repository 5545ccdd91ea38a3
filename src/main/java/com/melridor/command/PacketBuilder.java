/*
 * Builds the raw command arrays for the device. Each is a fresh array with an opcode in byte 0 and
 * fields at fixed positions. Ints of several bytes are written low byte first, floats and shorts
 * go little-endian through ByteBuffer, and one-byte fields keep only the low 8 bits of their int.
 * Opcode 17 heads a family of per-slot builders that put the slot in byte 1 and a subtype in byte
 * 2.
 */
package com.melridor.command;

import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketBuilder {

    /**
     * Builds nothing; it only calls readCharacteristic on the static CareProfile.profile instance.
     */
    public static void resetFitLibrary() {
        CareProfile.profile.readCharacteristic();
    }

    public static void resetSecondaryLibrary() {
        CareXProfile.profile.readCharacteristic();
    }

    /**
     * When disabled the result is the single byte [1]. When enabled it is 10 bytes: byte 1 is 1,
     * the threshold fills bytes 2–5, and one byte is used for each of the other four values. For a
     * threshold of 10000 (0x2710), bytes 2–5 are 0x10, 0x27, 0, 0, while a targetSteps of 10000 is
     * cut to 0x10, which is 16.
     */
    public static byte[] buildConfigPacket(boolean enabled, int threshold,
                                           int targetSteps, int strideLength, int heartRate, int gender) {
        byte[] data = new byte[enabled ? 10 : 1];
        data[0] = 1;
        if (enabled) {
            data[1] = 1;
            data[2] = (byte) (threshold & 0xFF);
            data[3] = (byte) ((threshold & 0xFF00) >> 8);
            data[4] = (byte) ((threshold & 0xFF0000) >> 16);
            // The byte cast keeps only the low 8 bits, so the sign-extending shift of a negative
            // threshold still gives the right top byte.
            data[5] = (byte) ((threshold & 0xFF000000) >> 24);
            data[6] = (byte) targetSteps;
            data[7] = (byte) strideLength;
            data[8] = (byte) heartRate;
            data[9] = (byte) gender;
        }
        return data;
    }

    public static byte[] buildModePacket(int mode) {
        return new byte[]{
                4,
                (byte) mode
        };
    }

    /**
     * timestamp1 is cut to one byte, and timestamp2 fills bytes 2–5 low byte first, so 0x01020304
     * is sent as 04 03 02 01.
     */
    public static byte[] buildSetTimePacket(int timestamp1, int timestamp2) {
        return new byte[]{
                7,
                (byte) timestamp1,
                (byte) (timestamp2 & 0xFF),
                (byte) ((timestamp2 & 0xFF00) >> 8),
                (byte) ((timestamp2 & 0xFF0000) >> 16),
                (byte) ((timestamp2 & 0xFF000000) >> 24)
        };
    }

    /**
     * Same six-byte shape as the set-time packet, under opcode 9.
     */
    public static byte[] buildAlarmPacket(int alarmIndex, int alarmTime) {
        return new byte[]{
                9,
                (byte) alarmIndex,
                (byte) (alarmTime & 0xFF),
                (byte) ((alarmTime & 0xFF00) >> 8),
                (byte) ((alarmTime & 0xFF0000) >> 16),
                (byte) ((alarmTime & 0xFF000000) >> 24)
        };
    }

    /**
     * Subtype 1 carries altitude as a float in bytes 3–6, longitude in bytes 7–10, latDeg in byte
     * 11 and latMin as 16 bits in bytes 12–13. A latMin of 1234 (0x04D2) becomes 0xD2, 0x04.
     */
    public static byte[] buildLocationPacket(int slot, float altitude, float longitude,
                                             int latDeg, int latMin) {
        byte[] data = new byte[14];
        data[0] = 17;
        data[1] = (byte) slot;
        data[2] = 1;
        // Floats are sent little-endian
        byte[] altBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(altitude).array();
        for (int i = 0; i < altBytes.length; i++) data[i + 3] = altBytes[i];
        byte[] lonBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(longitude).array();
        for (int i = 0; i < lonBytes.length; i++) data[i + 7] = lonBytes[i];
        data[11] = (byte) latDeg;
        data[12] = (byte) (latMin & 0xFF);
        data[13] = (byte) ((latMin >> 8) & 0xFF);
        return data;
    }

    /**
     * The payload is copied into bytes 5–11, so it can hold at most 7 bytes; a longer one throws
     * ArrayIndexOutOfBoundsException and a shorter one leaves zeros. The value fills bytes 12–15.
     */
    public static byte[] buildDataPacket(int slot, int paramId, int sensorType, byte[] payload, int value) {
        byte[] data = new byte[16];
        data[0] = 17;
        data[1] = (byte) slot;
        data[2] = 2;
        data[3] = (byte) paramId;
        data[4] = (byte) sensorType;
        for (int i = 0; i < payload.length; i++) data[i + 5] = payload[i];
        data[12] = (byte) (value & 0xFF);
        data[13] = (byte) ((value & 0xFF00) >> 8);
        data[14] = (byte) ((value & 0xFF0000) >> 16);
        data[15] = (byte) ((value & 0xFF000000) >> 24);
        return data;
    }

    /**
     * flags needs at least 7 entries, and only the exact value 1 sets a bit. So flag1Val 1 and
     * flags[6] 1, with every other entry 0 or 2, gives 0x81 in byte 4.
     */
    public static byte[] buildFlagsPacket(int slot, int paramId, int flag1Val,
                                          byte[] flags, int timeout, int catFlag) {
        byte[] data = new byte[10];
        data[0] = 17;
        data[1] = (byte) slot;
        data[2] = 13;
        data[3] = (byte) paramId;
        // flag1Val is the top bit, flags[0..6] fill the remaining bits from high to low
        int b = 0;
        if (flag1Val == 1) b |= 0x80;
        if (flags[0] == 1) b |= 0x40;
        if (flags[1] == 1) b |= 0x20;
        if (flags[2] == 1) b |= 0x10;
        if (flags[3] == 1) b |= 0x08;
        if (flags[4] == 1) b |= 0x04;
        if (flags[5] == 1) b |= 0x02;
        if (flags[6] == 1) b |= 0x01;
        data[4] = (byte) b;
        data[5] = (byte) (timeout & 0xFF);
        data[6] = (byte) ((timeout & 0xFF00) >> 8);
        data[7] = (byte) ((timeout & 0xFF0000) >> 16);
        data[8] = (byte) ((timeout & 0xFF000000) >> 24);
        data[9] = (byte) catFlag;
        return data;
    }

    /**
     * Subtype 3 carries a full 32-bit value in bytes 3–6, unlike the one-byte subtypes.
     */
    public static byte[] buildCounterPacket(int slot, int value) {
        return new byte[]{
                17,
                (byte) slot,
                3,
                (byte) (value & 0xFF),
                (byte) ((value & 0xFF00) >> 8),
                (byte) ((value & 0xFF0000) >> 16),
                (byte) ((value & 0xFF000000) >> 24)
        };
    }

    /**
     * Subtypes 4, 5, 6, 8, 9 and 10 share this four-byte shape with a single value byte, so a
     * value of 300 is sent as 300 & 0xFF = 44.
     */
    public static byte[] buildTargetPacket(int slot, int target) {
        return new byte[]{
                17,
                (byte) slot,
                4,
                (byte) target
        };
    }

    public static byte[] buildRatePacket(int slot, int rate) {
        return new byte[]{
                17,
                (byte) slot,
                5,
                (byte) rate
        };
    }

    public static byte[] buildThresholdPacket(int slot, int threshold) {
        return new byte[]{
                17,
                (byte) slot,
                6,
                (byte) threshold
        };
    }

    /**
     * calibData fills bytes 4–10 (at most 7 bytes). param1, param2 and param3 follow as
     * little-endian shorts at bytes 11–12, 13–14 and 15–16.
     */
    public static byte[] buildRangePacket(int slot, int flags,
                                          byte[] calibData, short param1, short param2, short param3) {
        byte[] data = new byte[17];
        data[0] = 17;
        data[1] = (byte) slot;
        data[2] = 7;
        data[3] = (byte) flags;
        for (int i = 0; i < calibData.length; i++) data[i + 4] = calibData[i];
        byte[] b1 = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(param1).array();
        for (int i = 0; i < b1.length; i++) data[i + 11] = b1[i];
        byte[] b2 = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(param2).array();
        for (int i = 0; i < b2.length; i++) data[i + 13] = b2[i];
        byte[] b3 = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort(param3).array();
        for (int i = 0; i < b3.length; i++) data[i + 15] = b3[i];
        return data;
    }

    public static byte[] buildLimitPacket(int slot, int limit) {
        return new byte[]{
                17,
                (byte) slot,
                8,
                (byte) limit
        };
    }

    public static byte[] buildOffsetPacket(int slot, int offset) {
        return new byte[]{
                17,
                (byte) slot,
                9,
                (byte) offset
        };
    }

    public static byte[] buildGainPacket(int slot, int gain) {
        return new byte[]{
                17,
                (byte) slot,
                10,
                (byte) gain
        };
    }

    public static byte[] buildBasicPacket(int command, int value) {
        return new byte[]{
                13,
                (byte) command,
                (byte) value
        };
    }

    /**
     * This builder and the three after it differ only in opcode (15, 21, 32, 38) and send just the
     * slot as a second byte.
     */
    public static byte[] buildQueryPacket(int slot) {
        return new byte[]{
                15,
                (byte) slot
        };
    }

    public static byte[] buildRequestPacket(int slot) {
        return new byte[]{
                21,
                (byte) slot
        };
    }

    public static byte[] buildCommandPacketAlt(int slot) {
        return new byte[]{
                32,
                (byte) slot
        };
    }

    public static byte[] buildAckPacket(int slot) {
        return new byte[]{
                38,
                (byte) slot
        };
    }
}
