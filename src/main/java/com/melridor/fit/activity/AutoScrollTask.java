/*
 * Scrolls the item-order list of the owning activity by scrollDelta pixels over 300 milliseconds
 * each time it runs. The caller must set the delta before posting it; it starts at 0, so a run
 * before any set does not move the list.
 */
package com.melridor.fit.activity;

class AutoScrollTask
    implements Runnable
{
    private int scrollDelta;
	final DashboardItemOrderActivity activity;

    AutoScrollTask(DashboardItemOrderActivity dashboarditemorderactivity)
    {
        activity = dashboarditemorderactivity;
        scrollDelta = 0;
    }

    public void setScrollDelta(int i)
    {
        scrollDelta = i;
    }

    @Override
    public void run()
    {
        activity.listView.smoothScrollBy(scrollDelta, 300);
    }
}
