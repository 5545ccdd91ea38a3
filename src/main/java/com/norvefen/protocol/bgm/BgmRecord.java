/*
 * Immutable holder of one glucose reading; its package-private constructor lets only package code,
 * such as BgmParser, build it from already range-checked fields.
 */
package com.norvefen.protocol.bgm;

/**
 * One blood glucose reading.
 */
public class BgmRecord {

	private final String date;
	private final String time;
	private final int value;

	BgmRecord(String date, String time, int value) {
		this.date = date;
		this.time = time;
		this.value = value;
	}

	/** "yyyyMMdd" */
	public String getDate() {
		return date;
	}

	/** "HH:mm" */
	public String getTime() {
		return time;
	}

	/** mg/dL */
	public int getValue() {
		return value;
	}
}
