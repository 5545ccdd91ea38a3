/*
 * Removes the owner's queued settingRetryTask from its handler, then reports a care sync error
 * through SyncFlow.
 */
package com.melridor.fit;

class CancelFourthCallbackTask implements Runnable
{
	final CareReceiver owner;
	CancelFourthCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}
	public void run()
	{
		this.owner.handler.removeCallbacks(this.owner.settingRetryTask);
		SyncFlow.onCareSyncError2();
	}
}
