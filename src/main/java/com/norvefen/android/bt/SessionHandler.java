package com.norvefen.android.bt;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.command.BaseCommand;

/**
 * The session's handler for its transport and command threads:
 * 1 link state changed (arg1: 0 stopped, 1 disconnected or failed, 2 connecting, 3 connected);
 * 2 one received byte (arg1, obj = source characteristic UUID or null), handed to the current command;
 * 3 bytes written (obj); 8 arg1 1..4 write packet arg1-1 of the current command, arg1 5 its timeout;
 * 10 GATT service discovery failed.
 * The UI handler (a ConnectionListener) gets 13 with Bundle "BTInfo" when the link is lost.
 */
class SessionHandler extends Handler {

	final BluetoothSession session;
	private int lastState = 0;

	SessionHandler(BluetoothSession session) {
		super(Looper.getMainLooper());
		this.session = session;
	}

	@Override
	public void handleMessage(Message msg) {
		BaseCommand command = session.transport;
		switch (msg.what) {
		case 1:
			Log.i("Acme-BaseLib-BlueTooth", "link state " + lastState + " -> " + msg.arg1);
			if (msg.arg1 == 3) {
				session.connected = true;
				if (session.connectThread != null && session.connectThread.getState() == Thread.State.NEW) {
					session.connectThread.start();
				}
			} else if (msg.arg1 == 1 && lastState >= 2) {
				session.connected = false;
				reportConnectionLost();
			}
			lastState = msg.arg1;
			break;
		case 2:
			if (command != null) {
				command.onData(msg.arg1, msg.obj);
			}
			break;
		case 3:
			Log.d("Acme-BaseLib-BlueTooth", "written " + ((byte[]) msg.obj).length + " bytes");
			break;
		case 8:
			if (msg.arg1 == 5) {
				Log.i("Acme-BaseLib-BlueTooth", "command timeout: " + command);
				command.finish();
			} else if (session.link != null) {
				try {
					session.link.write(command.getPackets().get(msg.arg1 - 1).getData());
				} catch (Exception e) {
					Log.e("Acme-BaseLib-BlueTooth", "write failed", e);
				}
			}
			break;
		case 10:
			Log.e("Acme-BaseLib-BlueTooth", "GATT service discovery failed");
			reportConnectionLost();
			break;
		default:
			break;
		}
	}

	private void reportConnectionLost() {
		if (session.stopped) {
			return;
		}
		Message lost = session.uiHandler.obtainMessage(13);
		Bundle b = new Bundle();
		b.putParcelable("BTInfo", session.deviceInfo);
		lost.setData(b);
		session.uiHandler.sendMessage(lost);
	}
}
