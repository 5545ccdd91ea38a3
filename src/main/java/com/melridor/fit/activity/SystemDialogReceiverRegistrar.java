/*
 * Holds the close-system-dialogs filter and receiver for one context. setListener creates the
 * receiver, and only after that do register and unregister take effect.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class SystemDialogReceiverRegistrar {
	
	private Context context;
	private IntentFilter filter;
	SystemDialogReceiver receiver;
	SystemDialogListener listener;
	
    public SystemDialogReceiverRegistrar(Context context) {
    	this.context = context;
    	filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
    
    public void setListener(SystemDialogListener listener) {
    	this.listener = listener;
    	receiver = new SystemDialogReceiver(this);
    }
	
	public void register() {
		if(receiver != null) {
		   context.registerReceiver(receiver, filter);
		}
	}
	
	public void unregister() {
		if(receiver != null) {
			// unregisterReceiver throws IllegalArgumentException if this receiver was never
			// registered, so each unregister must follow a register.
			context.unregisterReceiver(receiver);
		}
	}
}
