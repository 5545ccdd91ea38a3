package com.norvefen.android.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

/**
 * The controller's receiver for adapter state, found devices, discovery end and ACL disconnect
 * requests. It reports to the controller's handler (a DiscoveryListener): 10003 device found (Bundle
 * "BTInfo"), 10004 no matching device in the finished scan, 10005 discovery finished.
 */
class BluetoothReceiver extends BroadcastReceiver {

	final BluetoothController controller;

	BluetoothReceiver(BluetoothController controller) {
		this.controller = controller;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			Log.d("Acme-BaseLib-BlueTooth", "adapter state = " + state);
			// start() asked for the adapter to be enabled; the scan starts once it is on.
			if (state == BluetoothAdapter.STATE_ON && controller.started && !controller.discovering) {
				controller.doDiscovery2();
				controller.handler.obtainMessage(10001).sendToTarget();
			}
		} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			BTInfo info = new BTInfo();
			info.setName(device.getName());
			info.setAddress(device.getAddress());
			info.setType(device.getType());
			Log.d("Acme-BaseLib-BlueTooth", "found " + info.getName() + ", " + info.getAddress());
			if (!controller.matchesFilter(info.getName()) || contains(controller.pendingList, info)) {
				return;
			}
			controller.pendingList.add(info);
			if (!contains(controller.discoveredList, info)) {
				controller.discoveredList.add(info);
			}
			controller.currentInfo = info;
			Message msg = controller.handler.obtainMessage(10003);
			Bundle data = new Bundle();
			data.putParcelable("BTInfo", info);
			msg.setData(data);
			controller.handler.sendMessage(msg);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			controller.discovering = false;
			controller.discoveryDone = true;
			// A scan cancelled by cancelDiscovery2() is not a failed search.
			if (!controller.stopping && controller.pendingList.isEmpty()) {
				controller.handler.obtainMessage(10004).sendToTarget();
			}
			controller.stopping = false;
			controller.handler.obtainMessage(10005).sendToTarget();
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			Log.i("Acme-BaseLib-BlueTooth", "ACL disconnect requested by " + (device == null ? null : device.getAddress()));
		}
	}

	private static boolean contains(java.util.List<BTInfo> list, BTInfo info) {
		for (BTInfo known : list) {
			if (known.getAddress() != null && known.getAddress().equals(info.getAddress())) {
				return true;
			}
		}
		return false;
	}
}
