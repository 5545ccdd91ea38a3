/*
 * Removes the owner's pending syncTimeoutTask from its handler, then reports a care sync error
 * through SyncFlow.
 */
package com.melridor.fit;

class CancelFirstCallbackTask implements Runnable {
	final CareReceiver owner;
	
	CancelFirstCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}
	
	public void run()
	{
		owner.handler.removeCallbacks(owner.syncTimeoutTask);
		SyncFlow.onCareSyncError2();
	}

}
