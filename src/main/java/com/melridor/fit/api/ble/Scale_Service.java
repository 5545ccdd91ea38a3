/*
 * Android bound service that manages one GATT connection. A client binds, calls initialize to get
 * the adapter, then calls connect with an address; GATT events go to a ScaleGattCallback created
 * with this service. findAlertCharacteristic picks, from a list of discovered services, the
 * characteristic used both for notifications and for writes. Until it succeeds, enableNotification
 * and sendData do nothing. broadcastUpdate sends a characteristic value as the Receive_Data extra
 * of an Intent, and unbinding closes the GATT.
 */
package com.melridor.fit.api.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class Scale_Service extends Service {

	private final static String logTag = Scale_Service.class.getSimpleName();

	private String deviceAddress;
	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	BluetoothGatt bluetoothGatt;

	private BluetoothGattCharacteristic alertCharacteristic;
	private BluetoothGattCharacteristic writeCharacteristic;

    private final IBinder binder = new ScaleBinder(this);
    private final BluetoothGattCallback gattCallback = new ScaleGattCallback(this);

	public boolean initialize() {

		// The manager is cached after the first success, but the adapter is looked up again on
		// every call.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				Log.e(logTag, "Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Log.e(logTag, "Unable to obtain a BluetoothAdapter.");
			return false;
		}

		return true;
	}

	public boolean connect(final String address) {
		boolean retResult = true;
		// The existing GATT is reused only for the same address while it is still open; address
		// must not be null. initialize must have succeeded first, because the other branch uses
		// bluetoothAdapter.
		if(deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
			Log.d(logTag, "Trying to use an existing mBluetoothGatt for connection.");
			if (!bluetoothGatt.connect()) {
				retResult = false;
			}
		} else {
			// Any GATT for a different device is closed before the new one is opened.
			close();
	        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
	        bluetoothGatt = device.connectGatt(this, false, gattCallback);
	        deviceAddress = address;
		}

		// false only when reconnecting an existing GATT fails; a new connection attempt always
		// returns true.
		return retResult;
	}

	public void disconnect() {
		if (bluetoothGatt != null) {
			bluetoothGatt.disconnect();
		}
	}

	public void enableNotification(){
		if (alertCharacteristic != null) {
			bluetoothGatt.setCharacteristicNotification(alertCharacteristic, true);
		}
	}

	public void sendData(byte[] data){
		if (writeCharacteristic != null) {
			writeCharacteristic.setValue(data);
			bluetoothGatt.writeCharacteristic(writeCharacteristic);
		}
	}

	boolean findAlertCharacteristic(List<BluetoothGattService> bluetoothGattServices) {
		boolean result = false;
		for (BluetoothGattService gattService : bluetoothGattServices) {
			// This is a substring test on the UUID text, so any service UUID containing these four
			// characters anywhere matches.
			if(!gattService.getUuid().toString().contains("1802")){
				continue;
			}

			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
			for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				if (!gattCharacteristic.getUuid().toString().contains("2a06")) {
					continue;
				}

				// The first matching characteristic serves for both roles, and the search stops
				// there.
				alertCharacteristic = gattCharacteristic;
				writeCharacteristic = gattCharacteristic;
				result = true;
				return result;
			}
		}

		return result;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that BluetoothGatt.close() is called
		// such that resources are cleaned up properly.
		close();
		return super.onUnbind(intent);
	}

	public void close() {
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			// Setting this to null makes the next connect take the new-device branch.
			bluetoothGatt = null;
		}
	}

	final void broadcastUpdate(final String action, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(action);

		if(characteristic != null){
			final byte[] data = characteristic.getValue();
			// The extra is added only for a non-empty value, so receivers must handle it being
			// absent.
			if (data != null && data.length > 0) {
				intent.putExtra("Receive_Data", data);
			}
		}
		sendBroadcast(intent);
	}
}
