/*
 * Runnable that starts a sync covering both the CareOne device and the cloud; run does not use the
 * held activity reference.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.SyncScope;

class CareOneCloudSyncTask implements Runnable {

	final CareOneDeviceDetailActivity activity;

	CareOneCloudSyncTask(CareOneDeviceDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		SyncFlow.startSync2(SyncScope.careOneAndCloud);
	}
}
