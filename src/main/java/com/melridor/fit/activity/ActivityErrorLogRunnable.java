/*
 * Reports a failure: prints the stack trace when an exception was given, then adds the message to
 * the helper log under the current device id.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;

import tw.com.velrenia.util.HelperUtil;

class ActivityErrorLogRunnable implements Runnable {
	
	final BaseActivity activity;
	private final Exception error;
	private final String message;

	ActivityErrorLogRunnable(BaseActivity activity, Exception error, String message) {
		this.activity = activity;
		this.error = error;
		this.message = message;
	}
	
	public void run() {
		if(error != null) {
			error.printStackTrace();									
		}
		HelperUtil.AddLog(SyncFlow.currentDeviceId, message);
	}
}
