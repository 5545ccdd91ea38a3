package com.norvefen.android.exception;

/**
 * Thrown when a write cannot go out over the transport (for example, the link is not connected).
 */
public class ConnectionException extends Exception {

	public ConnectionException(String message) {
		super(message);
	}
}
