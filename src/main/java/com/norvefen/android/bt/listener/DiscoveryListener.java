package com.norvefen.android.bt.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BTInfo;

/**
 * The controller's handler. BluetoothController sends 1005 (no adapter), 1006 (Bluetooth off,
 * enabling asked), 10001 (discovery started), 10002 (stopped); BluetoothReceiver sends 10003 (a
 * device matching the filters, Bundle "BTInfo"), 10004 (the scan found none) and 10005 (discovery
 * finished).
 */
public abstract class DiscoveryListener extends Handler {

	public DiscoveryListener() {
		super(Looper.getMainLooper());
	}

	public abstract void onDeviceFound(BTInfo btinfo);

	public abstract void onDeviceNotFound();

	public abstract void onDiscoveryFinished();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 10003:
			onDeviceFound((BTInfo) msg.getData().getParcelable("BTInfo"));
			break;
		case 10004:
			onDeviceNotFound();
			break;
		case 10005:
			onDiscoveryFinished();
			break;
		default:
			Log.d("Acme-BaseLib-BlueTooth", "controller message " + msg.what);
			break;
		}
	}
}
