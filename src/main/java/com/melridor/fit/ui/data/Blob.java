/*
 * Byte buffer with an id and a cached length that setData keeps in step with the array.
 */
package com.melridor.fit.ui.data;

public class Blob {
    private int id;
    private byte[] data;
    private int length;

    public Blob() {
        id = 0;
        data = new byte[0];
        length = 0;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int value) {
        this.id = value;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Stores the caller's array itself, not a copy; a null array throws NullPointerException.
     */
    public void setData(byte[] data) {
        this.data = data;
        length = this.data.length;
    }

    public int getLength() {
        return length;
    }
}
