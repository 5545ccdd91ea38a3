/*
 * Provides the 20-byte frame that the command2 builders fill: byte 0 is a command, byte 1 a
 * subcommand, and the rest a parameter or payload. It also has guarded readers for the first two
 * bytes.
 */
package com.melridor.command2;

public class PacketBase {
    /**
     * Returns -1 for null or too-short input, which looks the same as a real 0xFF byte.
     */
    public static byte getFirstByte(byte[] data) {
        return (data == null || data.length < 1) ? (byte) -1 : data[0];
    }

    public static byte getSecondByte(byte[] data) {
        return (data == null || data.length < 2) ? (byte) -1 : data[1];
    }

    protected static byte[] newPacket() {
        byte[] packet = new byte[20];
        for (int i = 0; i < 20; i++) {
            packet[i] = (byte) 0;
        }
        return packet;
    }

    protected static byte[] buildPacket(byte command, byte subCommand, byte param) {
        byte[] packet = newPacket();
        packet[0] = command;
        packet[1] = subCommand;
        packet[2] = param;
        return packet;
    }

    // Payload is copied after the two header bytes and cut off at the 20-byte packet size
    protected static byte[] buildPacketWithPayload(byte command, byte subCommand, byte[] payload) {
        // A payload made with newPacket is 20 bytes long, so only its first 18 bytes are copied.
        byte[] packet = newPacket();
        packet[0] = command;
        packet[1] = subCommand;
        if (payload != null) {
            int payloadLength = payload.length;
            for (int i = 0; i < payloadLength; i++) {
                if (i + 2 >= 20) {
                    break;
                }
                packet[i + 2] = payload[i];
            }
        }
        return packet;
    }
}
