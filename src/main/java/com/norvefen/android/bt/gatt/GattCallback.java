/*
 * Receives Android GATT events for a BleTransport and updates that transport's fields directly:
 * state, servicesReady, the notify and write characteristics and writeBusy. On connect it starts
 * service discovery, and discovery picks characteristics by UUID and enables notify or indicate on
 * them. A successful descriptor write on the notify characteristic moves the transport to state 3,
 * while a disconnect sets state 1 and closes it. Reads and notifications are passed on through
 * broadcastUpdate.
 */
package com.norvefen.android.bt.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

class GattCallback extends BluetoothGattCallback {

    private static final String TAG = "H&L-BaseLib-BlueToothLeChatService";

    final BleTransport service;

    GattCallback(BleTransport svr) {
       this.service = svr;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
            int newState) {

	Log.i(TAG,
		"BluetoothGattCallback connection state="
			+ newState);
	// state 3 is the transport's connected state
	if (newState == BluetoothProfile.STATE_CONNECTED && service.state != 3) {
	    // Discovery runs only for a connect event that arrives while the transport is not yet in
	    // state 3, so a repeated connect does not start it again; the result of discoverServices
	    // is only logged.
	    Log.i(TAG,
		    "Connected to GATT server." + " status=" + status);
             service.bluetoothAdapter.cancelDiscovery();
	    // Attempts to discover services after successful connection.
	
	    Log.i(TAG,
		    "Attempting to start service discovery:"
			    + gatt.discoverServices());
	} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
	    // The state is set to 1 before close(); a failing close is only printed, so the callback
	    // still returns normally.
	    service.state = 1;
	    service.setState(service.state);
	    try{
	      service.close();
	    }catch(Exception e){ e.printStackTrace();}
	    Log.i(TAG,
		    "Disconnected from GATT server.");
	  
	}
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt,
            int status) {
	// Once servicesReady is true, further discovery results are ignored until a failure path sets
	// it back to false.
	if (!service.servicesReady) {
	    Log.e(TAG,
		    "onServicesDiscovered gatt=" + gatt + ",status=" + status);
	    if (status == BluetoothGatt.GATT_SUCCESS) {
		if (gatt != null) {
		    // The services are read from the transport's own bluetoothGatt, not from the gatt
		    // argument.
		    List<BluetoothGattService> serivices = service.bluetoothGatt
			    .getServices();
		    Iterator<BluetoothGattService> serviceIt = serivices
			    .iterator();
		    while (serviceIt.hasNext()) {
			BluetoothGattService gattService = serviceIt
				.next();
			Log.d(TAG,
				"service uuid = " + gattService.getUuid());
			List<BluetoothGattCharacteristic> characteristics = gattService
				.getCharacteristics();
			for (int i = 0; i < characteristics.size(); i++) {
			    BluetoothGattCharacteristic characteristic = characteristics
				    .get(i);
			    // Matching compares strings ignoring case, so "0000FFE1-..." matches
			    // "0000ffe1-...". If several characteristics match, the last one found is kept.
			    if (characteristic
				    .getUuid()
				    .toString()
				    .equalsIgnoreCase(
					    service.notifyCharUuid)) {
				service.notifyCharacteristic = characteristic;
			    }
			    if (characteristic
				    .getUuid()
				    .toString()
				    .equalsIgnoreCase(
					    service.writeCharUuid)) {
				service.writeCharacteristic = characteristic;
			    }
			    if (service.extraUuids != null
				    && service.extraUuids.size() > 0) {
				Iterator<String> it = service.extraUuids
					.iterator();
				while (it.hasNext()) {
				    String uuid = it.next();
				    if (characteristic.getUuid().toString()
					    .equalsIgnoreCase(uuid)) {
					// An extra UUID gets notify, indicate or both, depending on what the
					// characteristic supports.
					if (service
						.supportsNotify(characteristic)) {
					    service.setNotify(characteristic,
						    true);
					}
					if (service
						.supportsIndicate(characteristic)) {
					    service.setIndicate(characteristic,
						    true);
					}
				    }
				}
			    }

			}
		    }
		    Log.i(TAG,
			    "set notification or indicator characterisc ");
		    if (service.supportsNotify(service.notifyCharacteristic)) {
			service.setNotify(service.notifyCharacteristic, true);
		    }
		    if (service.supportsIndicate(service.notifyCharacteristic)) {
			service.setIndicate(service.notifyCharacteristic, true);
		    }

		    // This flag is set before the descriptor write finishes, because onDescriptorWrite
		    // needs it to be true to reach state 3.
		    service.servicesReady = true;
		  
		} else {
		    Log.e(TAG, "gatt is null");
		   
		    // Both failure paths send message 10 to the handler.
		    Message msg = service.handler
			    .obtainMessage(10);
		    service.handler.sendMessage(msg);
		}
	    } else {
		Log.w(TAG,
			"onServicesDiscovered received: " + status);
		Message msg = service.handler
			.obtainMessage(10);
		service.handler.sendMessage(msg);
		service.servicesReady = false;
	    }
	}

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic, int status) {

	Log.i(TAG,
		"characteristic uuid = " + characteristic.getUuid()
			+ ",onCharacteristicWrite , status = " + status);
	// Writes to characteristics only clear the busy flag; unlike descriptor writes, they do not
	// call processNextWrite.
	service.writeBusy = false;
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic, int status) {
	if (status == BluetoothGatt.GATT_SUCCESS) {
	    // Only successful reads are broadcast, and they use the same action as notifications.
	    service.broadcastUpdate(
		    "com.norvefen.android.bt.ACTION_DATA_AVAILABLE", characteristic);
	}
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
            BluetoothGattCharacteristic characteristic) {
	service.broadcastUpdate(
		"com.norvefen.android.bt.ACTION_DATA_AVAILABLE", characteristic);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
            BluetoothGattDescriptor descriptor, int status) {
	Log.i(TAG,
		"onDescriptorWrite ,descriptor's owner characteristic="
			+ descriptor.getCharacteristic().getUuid()
			+ ", descriptor uuid = " + descriptor.getUuid()
			+ ",status=" + status);

	// Only a descriptor on the notify characteristic changes state. On failure, the flag is reset
	// so the rediscovery passes the check in onServicesDiscovered again.
	if (descriptor.getCharacteristic().getUuid().toString()
		.equalsIgnoreCase(
			service.notifyCharacteristic
				.getUuid().toString())) {
	    if ((service.servicesReady)
		    && status == BluetoothGatt.GATT_SUCCESS) {
		service.state = 3;
		service.setState(service.state);
	    } else {
		service.servicesReady = false;
		gatt.discoverServices();
	    }
	}
	// The busy flag is cleared before processNextWrite so that the next queued write can go out.
	service.writeBusy=false;
	service.processNextWrite();
    }


}
