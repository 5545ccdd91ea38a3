/*
 * Builds configuration packets in command group 3. Most fill a buffer from newPacket() with values
 * cut to their low byte and write 16- and 32-bit numbers low byte first, then wrap it with a
 * command byte. The anti-lost and idle-alert toggles and the reboot request use the single-byte
 * buildPacket form instead. Each method is independent and keeps no state.
 */
package com.melridor.command2;

import java.util.Calendar;
import java.util.Date;

public class SetupCommands extends PacketBase{

    public static byte[] setClock(final Date cdate){
    	byte[] payload = newPacket();
    	
    	// Calendar.getInstance uses the default time zone, so every field below is local time.
    	Calendar currentDate = Calendar.getInstance();
    	currentDate.setTime(cdate);
        final int year = currentDate
                .get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 sends January as 1.
        final int month = 1 + currentDate
                .get(Calendar.MONTH);
        final int day = currentDate
                .get(Calendar.DAY_OF_MONTH);
        final int hour = currentDate
                .get(Calendar.HOUR_OF_DAY);
        final int minute = currentDate
                .get(Calendar.MINUTE);
        final int second = currentDate
                .get(Calendar.SECOND);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 modulo 7 gives Monday = 0 up
        // to Saturday = 5 and Sunday = 6.
        final int week = (currentDate
                .get(Calendar.DAY_OF_WEEK) + 5) % 7;
        
		// The year is split low byte first, so a value of 0x07D0 is sent as D0 07.
		payload[0] = (byte) (year & 0x000000ff);
		payload[1] = (byte) ((year & 0x0000ff00) >> 8);
		payload[2] = (byte) (month & 0x000000ff);
		payload[3] = (byte) (day & 0x000000ff);
		payload[4] = (byte) (hour & 0x000000ff);
		payload[5] = (byte) (minute & 0x000000ff);
		payload[6] = (byte) (second & 0x000000ff);
		payload[7] = (byte) (week & 0x000000ff);

		return buildPacketWithPayload((byte) 3, (byte) 1, payload);
    }
    
    /**
     * Byte 1 is fixed at 0x55 and byte 6 at 1, and the other bytes come from the fields of flags.
     * Each field keeps only its low 8 bits, so 300 (0x12C) would be sent as 0x2C.
     */
    public static byte[] setUserProfile(final AlarmFlags flags){
    	byte[] payload = newPacket();
    	payload[0] = (byte) (flags.hour & 0x000000ff);
    	payload[1] = (byte) 0x55;
    	payload[2] = (byte) (flags.mode & 0x000000ff);
    	payload[3] = (byte) (flags.minute & 0x000000ff);
    	payload[4] = (byte) (flags.interval & 0x000000ff);
    	payload[5] = (byte) (flags.flags & 0x000000ff);
    	payload[6] = (byte) 0x01;

    	return buildPacketWithPayload((byte) 3, (byte) 2, payload);
    }
    
    /**
     * Byte 0 is zero, bytes 1 to 4 hold steps low byte first, and bytes 5 and 6 are zero. For
     * example, 10000 (0x2710) gives 00 10 27 00 00 00 00.
     */
    public static byte[] setStepGoal(final int steps){
    	byte[] payload = newPacket();
		payload[0] = 0x00;
		payload[1] = (byte)(steps & 0x000000ff);
		payload[2] = (byte)((steps & 0x0000ff00) >> 8);
		payload[3] = (byte)((steps & 0x00ff0000) >> 16);
		payload[4] = (byte)((steps & 0xff000000) >> 24);
		payload[5] = (byte)0x00;
		payload[6] = (byte)0x00;
    	return buildPacketWithPayload((byte) 3, (byte) 3, payload);
    }
    
    /**
     * Energy, activity type, month and day take one byte each. Distance and year are 16 bits low
     * first, so a distance of 300 is sent as 2C 01.
     */
    public static byte[] setAlarmConfig(final DailySummary summary){
    	byte[] payload = newPacket();
		payload[0] = (byte)(summary.energy & 0x000000ff);
		payload[1] = (byte)(summary.distance & 0x000000ff);
  	    payload[2] = (byte)((summary.distance & 0x0000ff00) >> 8);

		payload[3] = (byte)(summary.activityType & 0x000000ff);
		payload[4] = (byte)(summary.year & 0x000000ff);
		payload[5] = (byte)((summary.year & 0x0000ff00) >> 8);
		payload[6] = (byte)(summary.month & 0x000000ff);
		payload[7] = (byte)(summary.day & 0x000000ff);
    	return buildPacketWithPayload((byte) 3, (byte) 16, payload);
    }

    /**
     * Bytes 0 to 2 carry the unit, byte 3 the time format and byte 5 the date format; byte 4 is
     * always 1.
     */
    public static byte[] setWearConfig(final CareXSettings settings){
        byte[] payload = newPacket();
        payload[0] = (byte)(settings.unit & 0x000000ff);
        payload[1] = (byte)(settings.unit & 0x000000ff);
        payload[2] = (byte)(settings.unit & 0x000000ff);
        payload[3] = (byte)(settings.mode & 0x000000ff);
        payload[4] = (byte)0x01;
        payload[5] = (byte)(settings.dateFormat & 0x000000ff);
        return buildPacketWithPayload((byte) 3, (byte) 17, payload);
    }

    /**
     * Start and end are hour and minute bytes; interval is 16 bits low first, so 90 is sent as 5A
     * 00.
     */
    public static byte[] setDeviceSettings(final IdleAlertData settings){
        byte[] payload = newPacket();

        payload[0] = (byte) (settings.startHour & 0x000000ff);
        payload[1] = (byte) (settings.startMinute & 0x000000ff);
        payload[2] = (byte) (settings.endHour & 0x000000ff);
        payload[3] = (byte) (settings.endMinute & 0x000000ff);
        payload[4] = (byte) (settings.interval & 0x000000ff);
        payload[5] = (byte) (( settings.interval & 0x0000ff00) >> 8);
        payload[6] = (byte) (settings.days & 0x000000ff);
        return buildPacketWithPayload((byte) 3, (byte) 32, payload);
    }

    /**
     * Enabling sends 3 under command 33 and disabling sends 0.
     */
    public static byte[] setAntiLostEnabled(boolean enable){
        if(enable){
            return buildPacket((byte) 3, (byte) 33, (byte) 3);
        }else{
            return buildPacket((byte) 3, (byte) 33, (byte) 0);
        }
    }

    /**
     * Takes no input and always sends 3, 0, 0, 1, then 60 as a 16-bit value low first (3C 00),
     * under command 64.
     */
    public static byte[] setSedentaryReminder(){
        byte[] payload = newPacket();
        payload[0] = (byte) 3;
        payload[1] = (byte) (0 & 0x000000ff);
        payload[2] = (byte) (0 & 0x000000ff);
        payload[3] = (byte) (1 & 0x000000ff);
        payload[4] = (byte) (60 & 0x000000ff);
        payload[5] = (byte) ((60 & 0x0000ff00) >> 8);
        return buildPacketWithPayload((byte) 3, (byte) 64, payload);
    }

    /**
     * Enabling sends 1 under command 34 and disabling sends 0.
     */
    public static byte[] setIdleAlertEnabled(boolean enable){
        if(enable){
            return buildPacket((byte) 3, (byte) 34, (byte) 1);
        }else{
            return buildPacket((byte) 3, (byte) 34, (byte) 0);
        }
    }

    /**
     * The reboot request is command 49 with the single value 0xFF.
     */
    public static byte[] requestReboot(){
        return buildPacket((byte) 3, (byte) 49, (byte)0xFF);
    }
}
