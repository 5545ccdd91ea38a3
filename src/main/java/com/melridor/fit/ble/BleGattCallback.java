/*
 * Handles Android GATT callbacks for one BleManager and drives its setup. A connection starts
 * service discovery, discovery finds the read and write characteristics and writes the
 * notification descriptor, and that write marks the link ready and sends a first command. All
 * state lives in manager fields, and failures reset ready, busy and state and report through
 * manager.onResponse with a null characteristic.
 */
package com.melridor.fit.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.List;
import java.util.UUID;

class BleGattCallback extends BluetoothGattCallback {
	final BleManager manager;

	BleGattCallback(BleManager manager) {
		this.manager = manager;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		manager.log(true, "onConnectionStateChange(), status = "+ status +", newState = "+ newState);

		// gatt不相等時，直接disconnect & close
		// gatt相等時才update狀態、啟動下個動作或reconnect
		if (gatt == null || manager.gatt == null) {
			manager.log(false, "onConnectionStateChange() gatt "+ (gatt == null?"null":"not null") +", mBluetoothGatt "+ (manager.gatt == null?"null":"not null"));
		} else if (!gatt.equals(manager.gatt)) {
			// A handle other than manager.gatt belongs to an older connection, so it is closed
			// without touching manager state.
			manager.log(true, "onConnectionStateChange() gatt not equal, close it");
			gatt.disconnect();
			gatt.close();
		} else if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
			manager.gatt.discoverServices();
			manager.log(true, "onConnectionStateChange() connected and gatt equal, start discoverServices()");
			manager.state = ConnectionState.Get_Service;
			manager.updateNotification();
		} else {
			// A failed or non-connected change on the current handle counts as a drop. A reconnect
			// starts only when a pairing request is waiting and no connect flow is running, so a
			// second flow is not started.
			manager.ready = false;
			manager.busy = false;
			manager.log(true, "onConnectionStateChange() error and gatt equal");
			manager.onResponse(manager.message, null);
			manager.state = ConnectionState.Disconnected;
			manager.updateNotification();
			if(null != manager.pairingRequest && !manager.connectFlowInProgress) {
				manager.connect(true);
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		boolean success = false;
		// Both are cleared first because findCharacteristics stops on a non-null partner, so
		// references left from a prior connection would end the search early.
		manager.readCharacteristic = null;
		manager.writeCharacteristic = null;
		if (findCharacteristics(manager.gatt.getServices())) {
			manager.log(false, "getServices() success, status connected");
			// Only enable notifications when the characteristic supports them
			if ((manager.readCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				success = setNotification(manager.readCharacteristic, true);
			} else {
				success = false;
			}
		}
		if (!success) {
			manager.log(false, "getServices() failed");
			manager.ready = false;
			manager.busy = false;
			manager.state = ConnectionState.Disconnected;
			manager.updateNotification();
			manager.onResponse(manager.hint, null);
			manager.connect(true);
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
		manager.ready = true;

		manager.state = ConnectionState.Pairing;
		manager.updateNotification();

		if(null != manager.pairingRequest) {
			sendStoredCommand();
		}
		else {
			sendWakeCommand();
		}
	}

	/**
	 * The read side is a characteristic whose UUID string contains manager.action, and the write
	 * side is one containing manager.description, searched only in services whose UUID contains
	 * manager.title; action is tested first. The search stops once both are set: with write listed
	 * before read, the first hit sets write and the second sets read and ends it. Both may come
	 * from different services, and an empty list returns false.
	 */
	private boolean findCharacteristics(List<BluetoothGattService> services) {
		boolean mainFound = false;

		for (BluetoothGattService service : services) {
			if (service.getUuid().toString().contains(manager.title)) {
				for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
					if (characteristic.getUuid().toString().contains(manager.action)) {
						manager.readCharacteristic = characteristic;

						if(null != manager.writeCharacteristic)
						{
							mainFound = true;
							break;
						}
					}
					else if (characteristic.getUuid().toString().contains(manager.description))
					{
						manager.writeCharacteristic = characteristic;

						if(null != manager.readCharacteristic)
						{
							mainFound = true;
							break;
						}
					}
				}
			}
			if (mainFound) {
				break;
			}
		}
		return mainFound;
	}

	/**
	 * Writes the descriptor only when the characteristic UUID equals manager.serviceUuid, and
	 * otherwise returns false. True means the write was queued and onDescriptorWrite follows.
	 */
	private boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		boolean success = false;

		manager.gatt.setCharacteristicNotification(characteristic, enable);

		if (manager.serviceUuid.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(manager.descriptorUuid));
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			success = manager.gatt.writeDescriptor(descriptor);
		}

		return success;
	}

	private void sendWakeCommand() {
		byte wakeCommand[] = { 1 };

		manager.sendCommand(wakeCommand);
	}

	private void sendStoredCommand() {
		manager.sendCommand(manager.pairingRequest);
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		// Reads and notifications both go to onResponse, told apart only by manager.extra versus
		// manager.label.
		manager.onResponse(manager.extra, characteristic);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		manager.onResponse(manager.label, characteristic);
	}
}
