/*
 * Cancels the pending sync timeout on handler20 and shows the dialog that offers to sync later.
 */
package com.melridor.fit.activity;

class DrugSettingRefreshTask
    implements Runnable
{
	final DrugSettingActivity activity;

    DrugSettingRefreshTask(DrugSettingActivity drugsettingactivity)
    {
        activity = drugsettingactivity;
    }

    @Override
    public void run()
    {
        activity.handler20.removeCallbacks(activity.syncTimeoutTask);
        activity.showSyncLaterDialog();
    }
}
