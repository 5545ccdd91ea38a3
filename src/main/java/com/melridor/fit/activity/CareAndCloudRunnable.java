/*
 * Task that, when run, starts a SyncFlow sync with the careAndCloud scope; the activity it holds
 * is not used in run.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.SyncScope;

class CareAndCloudRunnable implements Runnable {
	final CareDeviceDetailActivity activity;

	CareAndCloudRunnable(CareDeviceDetailActivity activity) {
		this.activity = activity;
	}

	public void run() {
		SyncFlow.startSync2(SyncScope.careAndCloud);
	}
}
