/*
 * Keeps one RFCOMM link to one device, with at most one connecting thread and one reading thread.
 * Every method that starts a thread cancels both old ones first. Each state change is sent to the
 * handler as message 1 with the state in arg1, so setHandler must be called before start, connect
 * or stop, or setState fails on a null handler.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

import com.norvefen.android.bt.transport.BtTransportListener;
import com.norvefen.android.exception.TransportException;

/**
 * Classic Bluetooth serial (RFCOMM SPP) transport: ConnectThread opens the socket, ConnectedThread
 * reads it byte by byte. States, each reported to the handler as message 1 with arg1: 0 stopped,
 * 1 idle / disconnected / failed, 2 connecting, 3 connected.
 */
public class SocketTransport implements BtTransportListener {

	/**
	 * These are static and are set by the constructor, so a second instance replaces the UUIDs for
	 * every instance.
	 */
	static UUID SECURE_UUID;
	static UUID INSECURE_UUID;

	Handler handler;
	ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;
	private final BluetoothAdapter adapter;
	private int state = 0;
	private Object listener = null;

	public SocketTransport(String secureUuid, String insecureUuid) {
		SECURE_UUID = UUID.fromString(secureUuid);
		INSECURE_UUID = UUID.fromString(insecureUuid);
		adapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Synchronized, so the stored state and the reported state change together.
	 */
	private synchronized void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	@Override
	public synchronized int getState() {
		return state;
	}

	@Override
	public void setHandler(Handler hdl) {
		handler = hdl;
	}

	@Override
	public void setListener(Object listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void start() {
		cancelThreads();
		setState(1);
	}

	/**
	 * Opens the secure (authenticated) RFCOMM socket to the serial-port service, as for a paired
	 * serial device.
	 */
	@Override
	public synchronized void connect(String address) {
		BluetoothDevice device = adapter.getRemoteDevice(address);
		Log.d("Acme-BaseLib-BlueTooth", "connect to: " + device);
		cancelThreads();
		connectThread = new ConnectThread(this, device, true);
		connectThread.start();
		// State 2 is reported after the thread is started, so a quick outcome from that thread may
		// be reported before state 2.
		setState(2);
	}

	synchronized void connected(BluetoothSocket socket, BluetoothDevice device, String socketType) {
		Log.d("Acme-BaseLib-BlueTooth", "connected, Socket Type:" + socketType);
		cancelThreads();
		connectedThread = new ConnectedThread(this, socket, socketType);
		connectedThread.start();
		setState(3);
	}

	/**
	 * Failure and loss both report 1. SessionHandler counts a 1 that follows state 2 or 3 as a
	 * lost link.
	 */
	void connectionFailed() {
		setState(1);
	}

	void connectionLost() {
		setState(1);
	}

	@Override
	public void write(byte[] data) throws TransportException {
		// The reader is taken while holding the lock, and the write runs outside it, so a blocking
		// write does not stall setState or stop. In state 2, for example, this throws "not
		// connected, state = 2".
		ConnectedThread r;
		synchronized (this) {
			if (state != 3) {
				throw new TransportException("not connected, state = " + state);
			}
			r = connectedThread;
		}
		r.write(data);
	}

	@Override
	public synchronized void stop() {
		cancelThreads();
		setState(0);
	}

	@Override
	public void close() {
		// Closing is the same as stop: both threads are cancelled and state 0 is reported.
		stop();
	}

	/**
	 * Called only from synchronized methods, so the two thread references are swapped under the
	 * same lock.
	 */
	private void cancelThreads() {
		if (connectThread != null) {
			connectThread.cancel();
			connectThread = null;
		}
		if (connectedThread != null) {
			connectedThread.cancel();
			connectedThread = null;
		}
	}
}
