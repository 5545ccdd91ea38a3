/*
 * Adds one fixed message to the log kept under SyncFlow.currentDeviceId when run.
 */
package com.melridor.fit;

import tw.com.velrenia.util.HelperUtil;

class LogTask implements Runnable {
	private final String msg;
	
	LogTask(String msg) {
		super();
		this.msg = msg;
	}
	@Override
	public void run() {
		HelperUtil.AddLog(SyncFlow.currentDeviceId, msg);
	}
}
