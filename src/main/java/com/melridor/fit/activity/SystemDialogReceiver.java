/*
 * Turns close-system-dialogs broadcasts into listener calls chosen by the reason extra. The
 * listener is read from the registrar on each broadcast, so the current one is always used.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tw.com.velrenia.util.HelperUtil;

class SystemDialogReceiver extends BroadcastReceiver {

	final SystemDialogReceiverRegistrar registrar;
	final String reasonExtra;
	final String globalActions;
	final String recentApps;
	final String homeKey;
	final String lock;
	
	SystemDialogReceiver(SystemDialogReceiverRegistrar registrar) {
		this.registrar = registrar;
		reasonExtra = "reason";
		globalActions = "globalactions";
		recentApps = "recentapps";
		homeKey = "homekey";
		lock = "lock";
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
        	String reason = intent.getStringExtra(reasonExtra);
        	// Broadcasts without a reason are ignored, and so are reasons other than homekey,
        	// recentapps and lock, such as globalactions.
        	if(reason != null) {
        		HelperUtil.LogI("ExampleFit", "receive action:" + action + ",reason:" + reason);
        		// With no listener set, the reason is still logged above but nothing else happens.
        		if(registrar.listener != null) {
        	    	if (reason.equals(homeKey)) {
        	    		registrar.listener.onHomeKey();
        	        }
        	        else if(reason.equals(recentApps)) {
        	        	registrar.listener.onRecentApps();
        	        }
        	        else if(reason.equals(lock)) {
        	        	registrar.listener.onLock();
        	        }        			
        		}
        	}
        }
    }
}
