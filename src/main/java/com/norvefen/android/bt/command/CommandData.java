/*
 * One outgoing packet: a byte payload plus an integer type that defaults to 0.
 */
package com.norvefen.android.bt.command;

public class CommandData {
	private byte[] data;
	private int type = 0;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
