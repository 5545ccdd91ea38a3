/*
 * Removes the owner's pending clockSyncTask from its handler, then reports a care sync error
 * through SyncFlow.
 */
package com.melridor.fit;

class CancelThirdCallbackTask implements Runnable
{
	final CareReceiver owner;
	
	CancelThirdCallbackTask(CareReceiver owner) {
		this.owner = owner;
	}
	  public void run()
	  {
	    this.owner.handler.removeCallbacks(this.owner.clockSyncTask);
	    SyncFlow.onCareSyncError2();
	  }
}
