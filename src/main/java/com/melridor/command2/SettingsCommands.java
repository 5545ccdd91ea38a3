/*
 * Builds setting toggles in command group 8. Units, alarm, idle alert and anti-lost each pair one
 * command byte with 1 for on (or metric) and 2 for off (or imperial). The wrist-light pair instead
 * uses commands 1 and 2 with a two-byte payload of 1, 0.
 */
package com.melridor.command2;

public class SettingsCommands extends PacketBase{

	public static byte[] setWristLightOn(){
		byte[] payload = new byte[2];
		payload[0] = 1;
		return buildPacketWithPayload((byte) 8, (byte) 1, payload);
	}
	
	public static byte[] setWristLightOff(){
		byte[] payload = new byte[2];
		payload[0] = 1;
		return buildPacketWithPayload((byte) 8, (byte) 2, payload);
	}
	
	public static byte[] setUnitMetric(){
		return buildPacket((byte) 8, (byte) 3, (byte) 1);
	}
	
	public static byte[] setUnitImperial(){
		return buildPacket((byte) 8, (byte) 3, (byte) 2);
	}
	
	public static byte[] setAlarmOn(){
		return buildPacket((byte) 8, (byte) 4, (byte) 1);
	}
	
	public static byte[] setAlarmOff(){
		return buildPacket((byte) 8, (byte) 4, (byte) 2);
	}
	
	public static byte[] setIdleAlertOn(){
		return buildPacket((byte) 8, (byte) 5, (byte) 1);
	}
	
	public static byte[] setIdleAlertOff(){
		return buildPacket((byte) 8, (byte) 5, (byte) 2);
	}
	
	public static byte[] setAntiLostOn(){
		return buildPacket((byte) 8, (byte) 6, (byte) 1);
	}
	
	public static byte[] setAntiLostOff(){
		return buildPacket((byte) 8, (byte) 6, (byte) 2);
	}

	/**
	 * Command byte -18 is 0xEE when read unsigned, and the request carries no payload.
	 */
	public static byte[] requestDisconnect(){
		return buildPacketWithPayload((byte) 8, (byte) -18, null);
	}
	
}
