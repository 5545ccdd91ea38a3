package com.norvefen.android.bt.chat;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

/**
 * Bluetooth controller lifecycle; startScan can throw any Exception, so callers must handle it.
 */
public interface BtControllerApi {
	public void resetState();
	public void setUuids(Vector<String> uuids);
	public void setHandler(Handler h);
	public void initialize(Context context);
	public boolean isConnected();
	public void startScan() throws Exception;
	public void disconnect();
	public void release();
}
