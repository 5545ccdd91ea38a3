package com.melridor.fit.ui.data;

/**
 * Serializable through RecordBase. The scale's user-setting reply (FitUtils.parseBloodPressurePacket):
 * height holds the raw ASCII digits and the rest are plain integers.
 */
public class BodyRecord extends RecordBase {
    public int userNo;
    public int value;
    public int privacy;
    public int unit;
    public int sex;
    public byte[] height;
}
