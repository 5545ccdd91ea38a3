/*
 * Pull-to-refresh handler on the dashboard that starts a full sync and schedules the dashboard's
 * refreshTask 40 seconds later.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.SyncScope;
import com.melridor.fit.ui.customized.OnRefreshListener;

class ManualSyncListener implements OnRefreshListener {
    final DashboardActivity activity;

    ManualSyncListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // Report the manual sync event only once
        if(DashboardActivity.lastManualSyncTime == 0L) {
            com.umeng.a.b_2.a(activity, "manually_sync");
            DashboardActivity.lastManualSyncTime = System.currentTimeMillis();
        }
        SyncFlow.startSync2(SyncScope.all);
        // Removing before reposting means repeated pulls restart the 40-second countdown instead
        // of queueing several refreshTask runs.
        activity.syncHandler.removeCallbacks(activity.refreshTask);
        activity.syncHandler.postDelayed(activity.refreshTask, 40000L);
    }
}
