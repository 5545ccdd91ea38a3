/*
 * Builds request packets for device information queries, each in command group 2 with no payload.
 * It also reads single fields out of reply arrays at fixed positions.
 */
package com.melridor.command2;

public class DeviceInfoCommands extends PacketBase{
	
	public static byte[] getFirmwareVersion(){
		return buildPacketWithPayload((byte) 2, (byte) 1, null);
	}
	
	public static byte[] getHardwareVersion(){
		return buildPacketWithPayload((byte) 2, (byte) 2, null);
	}
	
	public static byte[] getBatteryLevel(){
		return buildPacketWithPayload((byte) 2, (byte) 3, null);
	}

	public static byte[] getMacAddress(){
		return buildPacketWithPayload((byte) 2, (byte) 4, null);
	}
	
	public static byte[] getSerialNumber(){
		return buildPacketWithPayload((byte) 2, (byte) 5, null);
	}

	/**
	 * Masking with 0xff reads the byte unsigned, so 0xFF gives 255 rather than -1.
	 */
	public static int parseStatusByte(final byte[] ep){
		return ep[4] & 0xff;
	}

	/**
	 * Reads the battery value from byte 7 as unsigned, so the range is 0 to 255.
	 */
	public static int parseBatteryByte(final byte[] ep){
		return ep[7] & 0xff;
	}

	/**
	 * Bytes 2 to 7 become six colon-separated hex pairs, upper-cased after formatting, so 0x0a
	 * prints as 0A.
	 */
	public static String formatMacAddress(final byte[]ep){
		String addressString = String.format("%02x:%02x:%02x:%02x:%02x:%02x", ep[2], ep[3], ep[4],ep[5], ep[6], ep[7]);
		return addressString.toUpperCase();
	}

}
