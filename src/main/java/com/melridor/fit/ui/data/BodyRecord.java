package com.melridor.fit.ui.data;

/**
 * Serializable through RecordBase. The image field holds raw bytes and the rest are plain
 * integers.
 */
public class BodyRecord extends RecordBase {
    public int id;
    public int pulse;
    public int calories;
    public int minutes;
    public int stepCount;
    public byte[] image;
}
