/*
 * When run, drops the receiver's pending timeoutTask and ends the sync through
 * SyncFlow.onCareXSyncError2.
 */
package com.melridor.fit;

class TimeoutTask implements Runnable {
	final CareXReceiver receiver;
	
	TimeoutTask(CareXReceiver receiver) {
		super();
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.handler.removeCallbacks(receiver.timeoutTask);
		SyncFlow.onCareXSyncError2();
	}
}
