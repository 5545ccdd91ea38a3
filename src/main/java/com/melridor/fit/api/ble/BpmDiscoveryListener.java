/*
 * Handles discovery results from the controller started in
 * BpmConnectionManager.startCommunication. A found device stops discovery and gets a new
 * non-secure session, whose events go to a new BpmConnectionListener. When no device is found, a
 * broadcast goes out and discovery runs again, so the search repeats until a device appears or
 * stopCommunication runs.
 */
package com.melridor.fit.api.ble;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BluetoothSession;
import com.norvefen.android.bt.listener.DiscoveryListener;

public class BpmDiscoveryListener extends DiscoveryListener {

	@Override
	public void onDeviceFound(BTInfo btinfo) {

		BpmConnectionManager.log("Online device found!");
		BpmConnectionManager.communication.cancelDiscovery2();
		// Stored so that BpmConnectionManager.sendSetUserCommand can pass the device to the event
		// handler later.
		BpmConnectionManager.connectedDevice = btinfo;
		BpmConnectionManager.connectionListener = new BpmConnectionListener();
		BpmConnectionManager.deviceConnection = new BluetoothSession(btinfo, BpmConnectionManager.context);
		BpmConnectionManager.deviceConnection.setSecure(false);
		// The listener must be set before start so that the connect callback reaches it.
		BpmConnectionManager.deviceConnection.setHandler(BpmConnectionManager.connectionListener);
		BpmConnectionManager.deviceConnection.start();
	}

	@Override
	public void onDeviceNotFound() {

		BpmConnectionManager.log("Online device not found!");
		BpmConnectionManager.broadcastAction("Action_BPM_Not_Found");

		// A stopped controller is restarted; a running one simply repeats discovery.
		if (BpmConnectionManager.communication.isStarted() == false) {
			try {
				BpmConnectionManager.log("aBlueToothCommunication.isRunning() == false, aBlueToothCommunication.startCommunication()");
				BpmConnectionManager.communication.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BpmConnectionManager.log("aBlueToothCommunication.isRunning() == true, aBlueToothCommunication.doDiscovery()");
			BpmConnectionManager.communication.doDiscovery2();
		}
	}

	@Override
	public void onDiscoveryFinished() {

		BpmConnectionManager.log("discoveryFinished()");
	}
}
