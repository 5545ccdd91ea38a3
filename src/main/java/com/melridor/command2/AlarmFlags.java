/*
 * Holds an alarm's hour, minute and interval, a remapped mode and an 8-bit flag byte. setMode
 * turns a list position into a device mode, and packFlags folds eight booleans into flags by way
 * of a binary string.
 */
package com.melridor.command2;

import java.math.BigInteger;

public class AlarmFlags {
    public byte flags;
    public int hour;
    public int minute;
    public int interval;
    public int mode;

    /**
     * mode is not set here and keeps its default of 0.
     */
    public AlarmFlags() {
        this.hour = 0;
        this.minute = 0;
        this.interval = 0;
        this.flags = (byte) 0;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Indexes 0–7 map to modes 0, 1, 6, 2, 4, 5, 7 and 3; any other index leaves mode unchanged.
     */
    public void setMode(int index) {
        switch (index) {
            case 0:
                this.mode = 0;
                return;
            case 1:
                this.mode = 1;
                return;
            case 2:
                this.mode = 6;
                return;
            case 3:
                this.mode = 2;
                return;
            case 4:
                this.mode = 4;
                return;
            case 5:
                this.mode = 5;
                return;
            case 6:
                this.mode = 7;
                return;
            case 7:
                this.mode = 3;
                return;
            default:
                return;
        }
    }

    // The first argument is the lowest bit, the last one the highest
    public void packFlags(boolean bit0, boolean bit1, boolean bit2,
                          boolean bit3, boolean bit4, boolean bit5,
                          boolean bit6, boolean bit7) {
        String flagStr = "";
        flagStr = bit7 ? flagStr + "1" : flagStr + "0";
        flagStr = bit6 ? flagStr + "1" : flagStr + "0";
        flagStr = bit5 ? flagStr + "1" : flagStr + "0";
        flagStr = bit4 ? flagStr + "1" : flagStr + "0";
        flagStr = bit3 ? flagStr + "1" : flagStr + "0";
        flagStr = bit2 ? flagStr + "1" : flagStr + "0";
        flagStr = bit1 ? flagStr + "1" : flagStr + "0";
        flagStr = bit0 ? flagStr + "1" : flagStr + "0";
        this.flags = binaryToByte(flagStr);
    }

    /**
     * Parses the string in base 2, prints it in hex and parses that back. With only bit7 set,
     * "10000000" becomes 128, then "80", then 128, then (byte) -128; with every bit false the
     * result is 0.
     */
    private byte binaryToByte(String binary) {
        return (byte) Integer.parseInt(new BigInteger(binary, 2).toString(16), 16);
    }
}
