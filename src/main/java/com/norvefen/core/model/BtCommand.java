package com.norvefen.core.model;

/**
 * The command reply a record set was parsed from: its message code and the raw reply bytes.
 */
public class BtCommand {

	public final int code;
	public final byte[] reply;

	public BtCommand(int code, byte[] reply) {
		this.code = code;
		this.reply = reply;
	}
}
