/*
 * Builds the device name request (group 0xaa, command 12, no payload) and turns a reply into a
 * string.
 */
package com.melridor.command2;

import java.io.UnsupportedEncodingException;

public class DeviceNameCommands extends PacketBase{

	public static byte[] requestDeviceName(){
		return buildPacketWithPayload((byte)0xaa, (byte)12, null);
	}

	public static String parseDeviceName(final byte[] ep){
	    
	    // ep[2] holds the name length, the name bytes follow it
	    byte[] bys = new byte[ep[2]];
	    
	    // Copies ep[3] onward, so a length of 5 reads ep[3] to ep[7]. ep must hold at least 3 +
	    // length bytes.
	    for(int i = 0; i<bys.length;i++)  {
	        bys[i] = ep[i+2+1];
	    }
	    
	    // If decoding throws, the trace is printed and the empty string is returned.
	    String s = "";
	    try {
            s = new String(bys, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
	    
	}

}
