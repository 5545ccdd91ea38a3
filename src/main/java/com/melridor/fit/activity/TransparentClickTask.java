/*
 * Runs the dashboard's transparent-click handler with a null view when DashboardSyncHandler's
 * delay ends.
 */
package com.melridor.fit.activity;

class TransparentClickTask
    implements Runnable
{
	final DashboardSyncHandler handler;

    TransparentClickTask(DashboardSyncHandler dashboardsynchandler)
    {
        handler = dashboardsynchandler;
    }

    @Override
    public void run()
    {
        handler.activity.onDashboardTransparentClick(null);
    }
}
