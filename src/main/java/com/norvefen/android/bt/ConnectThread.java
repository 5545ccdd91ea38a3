package com.norvefen.android.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * This thread runs while attempting to make an outgoing connection with a
 * device. It runs straight through; the connection either succeeds or fails.
 */
class ConnectThread extends Thread {
	/**
	 * The socket is created once in the constructor; a thread instance connects only once.
	 */
	private final BluetoothSocket socket;
    private final BluetoothDevice device;
    private String socketType;
    final SocketTransport owner;

	public ConnectThread(SocketTransport socketTransport, BluetoothDevice device, boolean secure) {
        owner = socketTransport;
        this.device = device;
		BluetoothSocket tmp = null;
		// Used in the thread name and log lines.
		socketType = secure ? "Secure" : "Insecure";

		// Get a BluetoothSocket for a connection with the
		// given BluetoothDevice
		try {
			// Secure mode uses an authenticated RFCOMM socket with SECURE_UUID; insecure mode uses
			// INSECURE_UUID.
			if (secure) {
				tmp = device.createRfcommSocketToServiceRecord(SocketTransport.SECURE_UUID);
			} else {
				tmp = device.createInsecureRfcommSocketToServiceRecord(SocketTransport.INSECURE_UUID);
			}
		} catch (IOException e) {
			Log.e("Acme-BaseLib-BlueTooth", "Socket Type: " + socketType + "create() failed", e);
		}
		// The final field must be assigned exactly once, so the socket goes through tmp; it stays
		// null if create() threw.
		socket = tmp;
	}

	@Override
	public void run() {
		setName("ConnectThread" + socketType);
		if (socket == null) {
			owner.connectionFailed();
			return;
		}

		// Make a connection to the BluetoothSocket

		try {
			// This is a blocking call and will only return on a
			// successful connection or an exception
			Log.i("Acme-BaseLib-BlueTooth", "BEGIN mConnectThread SocketType:" + socketType+",device name="+device.getName()+",address="+device.getAddress());
			// Blocks until connected or an IOException.
			socket.connect();
			Log.i("Acme-BaseLib-BlueTooth", "END mConnectThread SocketType:" + socketType);
		} catch (IOException e) {
			// Close the socket
			try {
				socket.close();
			} catch (IOException e2) {
				Log.e("Acme-BaseLib-BlueTooth", "unable to close() " + socketType + " socket during connection failure", e2);
			}
			Log.e("Acme-BaseLib-BlueTooth", "mmSocket.connect() failed");
			// The socket is closed before the owner is told. The return keeps connected() from
			// running after a failure.
			owner.connectionFailed();
			return;
		}

		// Reset the ConnectThread because we're done
		synchronized (owner) {
			owner.connectThread = null;
		}

		// Start the connected thread
		owner.connected(socket, device, socketType);
	}

	public void cancel() {
		// Intentionally does nothing.
	}
}
