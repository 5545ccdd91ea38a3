package com.norvefen.android.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Collection;
import java.util.LinkedList;
import java.util.UUID;

import com.norvefen.android.bt.transport.BtTransportListener;
import com.norvefen.android.exception.TransportException;

/**
 * BLE transport: writes go to the write characteristic, notifications of the notify characteristic
 * come back to the handler as message 2, one byte each (arg1), with the characteristic UUID as the
 * source. GattCallback drives the state (1 disconnected, 3 connected once the notify descriptor is
 * written); each state is reported to the handler as message 1 with arg1. GATT operations go out one
 * at a time through processNextWrite().
 */
public class BleTransport implements BtTransportListener {

	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	int state = 0;
	BluetoothAdapter bluetoothAdapter;
	BluetoothGatt bluetoothGatt = null;
	boolean servicesReady = false;
	final String serviceUuid;
	String notifyCharUuid;
	String writeCharUuid;
	BluetoothGattCharacteristic notifyCharacteristic = null;
	BluetoothGattCharacteristic writeCharacteristic = null;
	Collection<String> extraUuids = null;
	Handler handler;
	boolean writeBusy = false;
	private final LinkedList<Object> writeQueue = new LinkedList<Object>();
	private final Context context;
	private Object listener = null;

	public BleTransport(BluetoothAdapter adapter, Context context, String serviceUuid, String notifyUuid,
			String writeUuid) {
		this.bluetoothAdapter = adapter;
		this.context = context;
		this.serviceUuid = serviceUuid;
		this.notifyCharUuid = notifyUuid;
		this.writeCharUuid = writeUuid;
	}

	void setState(int state) {
		this.state = state;
		handler.obtainMessage(1, state, -1).sendToTarget();
	}

	@Override
	public int getState() {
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
	public void start() {
		setState(1);
	}

	@Override
	public void connect(String address) {
		BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
		servicesReady = false;
		setState(2);
		bluetoothGatt = device.connectGatt(context, false, new GattCallback(this));
	}

	@Override
	public void write(byte[] data) throws TransportException {
		if (state != 3 || writeCharacteristic == null) {
			throw new TransportException("not connected, state = " + state);
		}
		synchronized (writeQueue) {
			writeQueue.add(data);
		}
		processNextWrite();
	}

	/**
	 * Sends the oldest queued operation (a descriptor to write, or bytes for the write
	 * characteristic) unless one is still in flight; the GATT callbacks clear writeBusy.
	 */
	void processNextWrite() {
		Object next;
		synchronized (writeQueue) {
			if (writeBusy || writeQueue.isEmpty() || bluetoothGatt == null) {
				return;
			}
			next = writeQueue.poll();
			writeBusy = true;
		}
		boolean sent;
		if (next instanceof BluetoothGattDescriptor) {
			sent = bluetoothGatt.writeDescriptor((BluetoothGattDescriptor) next);
		} else {
			writeCharacteristic.setValue((byte[]) next);
			sent = bluetoothGatt.writeCharacteristic(writeCharacteristic);
		}
		if (!sent) {
			synchronized (writeQueue) {
				writeBusy = false;
			}
		}
	}

	boolean supportsNotify(BluetoothGattCharacteristic c) {
		return c != null && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
	}

	boolean supportsIndicate(BluetoothGattCharacteristic c) {
		return c != null && (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
	}

	void setNotify(BluetoothGattCharacteristic c, boolean enable) {
		writeClientConfig(c, enable, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
	}

	void setIndicate(BluetoothGattCharacteristic c, boolean enable) {
		writeClientConfig(c, enable, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
	}

	private void writeClientConfig(BluetoothGattCharacteristic c, boolean enable, byte[] value) {
		bluetoothGatt.setCharacteristicNotification(c, enable);
		BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
		if (descriptor == null) {
			return;
		}
		descriptor.setValue(enable ? value : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		synchronized (writeQueue) {
			writeQueue.add(descriptor);
		}
		processNextWrite();
	}

	/**
	 * Hands the characteristic's value to the session, byte by byte; action is the
	 * ACTION_DATA_AVAILABLE that reads and notifications share.
	 */
	void broadcastUpdate(String action, BluetoothGattCharacteristic characteristic) {
		byte[] value = characteristic.getValue();
		Log.d("H&L-BaseLib-BlueToothLeChatService", action + " from " + characteristic.getUuid());
		if (value == null) {
			return;
		}
		for (byte b : value) {
			handler.obtainMessage(2, b & 0xFF, -1, characteristic.getUuid().toString()).sendToTarget();
		}
	}

	@Override
	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		synchronized (writeQueue) {
			writeQueue.clear();
			writeBusy = false;
		}
	}

	@Override
	public void stop() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
		close();
		setState(0);
	}
}
