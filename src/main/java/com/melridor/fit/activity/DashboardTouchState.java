/*
 * Holds touch timing and pointer-count values for DashboardActivity, all set to zero when it is
 * built.
 */
package com.melridor.fit.activity;

class DashboardTouchState
{
	final DashboardActivity activity;
    public long elapsedTime;
    public long endTime;
    public int pointerCount;
    public long startTime;

    public DashboardTouchState(DashboardActivity dashboardactivity)
    {
        activity = dashboardactivity;
        startTime = 0L;
        endTime = 0L;
        elapsedTime = 0L;
        pointerCount = 0;
    }
}
