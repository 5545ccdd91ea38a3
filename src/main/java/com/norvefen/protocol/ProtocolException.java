package com.norvefen.protocol;

/**
 * A device reply that does not follow the layout in StatusParser.
 */
public class ProtocolException extends Exception {

	public ProtocolException(String message) {
		super(message);
	}
}
