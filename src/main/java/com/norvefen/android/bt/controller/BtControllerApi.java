package com.norvefen.android.bt.controller;

import android.content.Context;
import android.os.Handler;

import java.util.Vector;

/**
 * Bluetooth controller lifecycle; start can throw any Exception, so callers must handle it.
 */
public interface BtControllerApi {
	public void stop();
	public void setFilters(Vector<String> filters);
	public void setHandler(Handler h);
	public void setContext(Context context);
	public boolean isStarted();
	public void start() throws Exception;
	public void cancelDiscovery2();
	public void doDiscovery2();
}
