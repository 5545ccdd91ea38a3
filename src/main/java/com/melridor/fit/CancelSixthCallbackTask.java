/*
 * Removes the owner's pending fitnessClearTask from its handler, then reports a care sync error
 * through SyncFlow.
 */
package com.melridor.fit;

class CancelSixthCallbackTask implements Runnable {

	final CareReceiver owner;

	CancelSixthCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.handler.removeCallbacks(this.owner.fitnessClearTask);
		SyncFlow.onCareSyncError2();
	}
}
