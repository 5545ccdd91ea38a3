/*
 * Declares a Bluetooth transport contract: connect to an address, write bytes, start, stop, close,
 * and report an int state.
 */
package com.norvefen.android.bt.transport;

import android.os.Handler;

import com.norvefen.android.exception.TransportException;

/**
 * Transport operations; only write declares failure, through TransportException.
 */
public interface BtTransportListener {

	void connect(String address);
	void write(byte[] data) throws TransportException;
	void stop();
	void close();
	int getState();
	void setHandler(Handler hdl);
	void start();
	/**
	 * The parameter is typed Object, so the compiler accepts any listener type here.
	 */
	void setListener(Object listener);
	
}
