package com.norvefen.android.bt;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This thread runs during a connection with a remote device. It handles all
 * incoming and outgoing transmissions.
 */
class ConnectedThread extends Thread {
	private final BluetoothSocket socket;
	private final InputStream inputStream;
	private final OutputStream outputStream;
	final SocketTransport owner;

	public ConnectedThread(SocketTransport socketTransport, BluetoothSocket socket, String socketType) {
		Log.d("Acme-BaseLib-BlueTooth", "create ConnectedThread: " + socketType);
		owner = socketTransport;
		this.socket = socket;
		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("Acme-BaseLib-BlueTooth", "temp sockets not created", e);
		}

		// Final fields allow one assignment, so the streams go through temporaries. If getting
		// them threw, they may be null.
		inputStream = tmpIn;
		outputStream = tmpOut;
	}

	@Override
	public void run() {
		Log.i("Acme-BaseLib-BlueTooth", "BEGIN mConnectedThread");
		int bytes;

		// Keep listening to the InputStream while connected
		while (true) {
			try {
				// Read from the InputStream
				bytes = inputStream.read();
				if(bytes==-1){
					// -1 means the remote end closed the stream; it is not forwarded and the loop ends.
					owner.connectionLost();
					break;
				}
				
				// Send the obtained byte to the handler
				owner.handler.obtainMessage(2, bytes, -1, null).sendToTarget();

			} catch (IOException e) {
				// Any IOException, including one caused by cancel() closing the socket, ends the
				// loop after the owner is told the connection was lost.
				Log.e("Acme-BaseLib-BlueTooth", "disconnected", e);
				owner.connectionLost();
				break;
			}
		}
	}

	/**
	 * Write to the connected OutStream.
	 * 
	 * @param buffer
	 *            The bytes to write
	 */
	public void write(byte[] buffer) {
		try {
			outputStream.write(buffer);
			outputStream.flush();

			// Share the sent message back to the handler
			owner.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();

		} catch (IOException e) {
			Log.e("Acme-BaseLib-BlueTooth", "Exception during write", e);
		}
	}

	/**
	 * Closing the socket makes a blocked read() in run() throw, which ends that thread.
	 */
	public void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("Acme-BaseLib-BlueTooth", "close() of connect socket failed", e);
		}
	}
}
