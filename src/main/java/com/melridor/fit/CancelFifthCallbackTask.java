/*
 * Removes the owner's pending peripheralInfoTask from its handler, then reports a care sync error
 * through SyncFlow.
 */
package com.melridor.fit;

class CancelFifthCallbackTask implements Runnable
{
	final CareReceiver owner;
	
	CancelFifthCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}
	public void run()
	{
		owner.handler.removeCallbacks(this.owner.peripheralInfoTask);
		SyncFlow.onCareSyncError2();
	}

}
