/*
 * Builds two 20-byte handshake packets under command 4 that differ in subcommand and payload.
 */
package com.melridor.command2;

import android.os.Build;

public class HandshakePacket extends PacketBase {

    public static byte[] buildVersionPacket() {
        byte[] payload = newPacket();
        payload[0] = (byte) 2;
        // The Android SDK level is cut to one byte and, after the two header bytes, lands at
        // packet index 3.
        payload[1] = (byte) Build.VERSION.SDK_INT;
        payload[2] = (byte) 85;
        payload[3] = (byte) -86;
        return buildPacketWithPayload((byte) 4, (byte) 1, payload);
    }

    public static byte[] buildMagicPacket() {
        byte[] payload = newPacket();
        payload[0] = (byte) 85;
        payload[1] = (byte) -86;
        payload[2] = (byte) 85;
        payload[3] = (byte) -86;
        return buildPacketWithPayload((byte) 4, (byte) 2, payload);
    }
}
