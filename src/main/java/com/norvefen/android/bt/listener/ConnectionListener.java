package com.norvefen.android.bt.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norvefen.android.bt.BTInfo;

/**
 * The session's UI handler: 12 (arg1 1) once the link is connected and the connect chain has run,
 * 13 when the link is lost; both carry Bundle "BTInfo".
 */
public abstract class ConnectionListener extends Handler {

	public ConnectionListener() {
		super(Looper.getMainLooper());
	}

	public abstract void onConnected(BTInfo btInfo);

	public abstract void onConnectionLost(BTInfo btInfo);

	@Override
	public void handleMessage(Message msg) {
		BTInfo info = msg.getData().getParcelable("BTInfo");
		if (msg.what == 12 && msg.arg1 == 1) {
			onConnected(info);
		} else if (msg.what == 13) {
			onConnectionLost(info);
		}
	}
}
