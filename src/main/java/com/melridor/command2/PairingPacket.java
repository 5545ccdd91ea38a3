/*
 * Builds the 20-byte pair request under command 1, subcommand 1, with a fixed twelve-byte pattern
 * followed by zeros.
 */
package com.melridor.command2;

public class PairingPacket extends PacketBase {

    public static byte[] buildPairPacket() {
        byte[] payload = newPacket();
        payload[0] = (byte) 85;
        payload[1] = (byte) 85;
        payload[2] = (byte) -86;
        payload[3] = (byte) -86;
        payload[4] = (byte) 85;
        payload[5] = (byte) 85;
        payload[6] = (byte) -86;
        payload[7] = (byte) -86;
        payload[8] = (byte) 85;
        payload[9] = (byte) 85;
        payload[10] = (byte) -86;
        payload[11] = (byte) -86;
        // The pattern lands in packet bytes 2–13.
        return buildPacketWithPayload((byte) 1, (byte) 1, payload);
    }
}
