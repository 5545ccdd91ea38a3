/*
 * Builds the three history sync requests in command group 5. Sport and health summary carry fixed
 * payloads of six and five 0x01 bytes, while sleep uses the single-byte form with value 1.
 */
package com.melridor.command2;

public class HistoryCommands extends PacketBase{

	public static byte[] syncSportHistory(){
		byte[] payload = new byte[] {0x01,0x01,0x01,0x01,0x01,0x01};
		return buildPacketWithPayload((byte) 5, (byte) 1, payload);
	}

	public static byte[] syncSleepHistory(){
		return buildPacket((byte) 5, (byte) 2, (byte) 1);
	}
	
	public static byte[] syncHealthSummary(){
		byte[] payload = new byte[] {0x01,0x01,0x01,0x01,0x01};
		return buildPacketWithPayload((byte) 5, (byte) 3, payload);
	}
	
}
