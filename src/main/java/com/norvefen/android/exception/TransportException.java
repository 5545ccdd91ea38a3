package com.norvefen.android.exception;

/**
 * The transport's write failure; a ConnectionException, so callers may catch either.
 */
public class TransportException extends ConnectionException {

	public TransportException(String message) {
		super(message);
	}
}
