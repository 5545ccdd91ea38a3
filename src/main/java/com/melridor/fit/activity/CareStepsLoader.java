/*
 * Loads activity entries for the activity's userProfile with a 365-day range from the current
 * date, then uses runOnUiThread to hand them to CareStepsUpdater, which draws the trend chart.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;

import java.util.ArrayList;
import java.util.Date;

class CareStepsLoader implements Runnable {

    final CareDetailStepsChartActivity activity;

    CareStepsLoader(CareDetailStepsChartActivity paramCareDetailStepsChartActivity)
    {
       this.activity = paramCareDetailStepsChartActivity;
    }

    public void run()
    {
      ArrayList stepData = SyncFlow.dataManager.getActivitiesAround(this.activity.userProfile, 365, new Date());
      this.activity.runOnUiThread(new CareStepsUpdater(this, stepData));
    }
}
