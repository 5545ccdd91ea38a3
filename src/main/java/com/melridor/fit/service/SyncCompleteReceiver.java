/*
 * Handles the broadcast that AutoSyncManager registers it for: once the extras mark the sync flow
 * complete and a matching device exists, it shows the sleep and step reminders.
 */
package com.melridor.fit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 用來監聽同步完成後的Broadcast互動
 */
class SyncCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("_SYNC_FLOW_BROADCAST_")) {
			if (intent.getExtras().getBoolean("_SYNC_FLOW_IS_SYNC_COMPLETE_", false)) {
				// 同步流程已執行完畢，若有Care系列裝置則顯示提醒
				if (AutoSyncManager.hasCareSeriesDevice()) {
					ReminderNotifier.showSleepNotification();
					ReminderNotifier.showStepNotification();
				}
			}
		}
	}
};
