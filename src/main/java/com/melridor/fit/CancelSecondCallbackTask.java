package com.melridor.fit;

class CancelSecondCallbackTask implements Runnable
{
	final CareReceiver owner;
	CancelSecondCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}
	
	/**
	 * Cancels the pending retryTask on the owner's handler, then reports a sync error.
	 */
	public void run()
	{
		this.owner.handler.removeCallbacks(this.owner.retryTask);
		SyncFlow.onCareSyncError2();
	}
}
