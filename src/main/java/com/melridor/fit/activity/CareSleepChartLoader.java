/*
 * Runnable that loads the current member's sleep records and activity entries with a 365-day range
 * and the current date, then hands both lists to CareDetailSleepChart.showRecords.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.MemberProfile;

import java.util.Date;

class CareSleepChartLoader implements Runnable{
    final CareDetailSleepChart chart;

    CareSleepChartLoader(CareDetailSleepChart paramCareDetailSleepChart)
    {
        this.chart = paramCareDetailSleepChart;
    }

    public void run()
    {
      	MemberProfile memberProfile = SyncFlow.getCurrentMember();
        chart.showRecords(SyncFlow.dataManager.getSleepAround(memberProfile, 365, new Date()), SyncFlow.dataManager.getActivitiesAround(memberProfile, 365, new Date()));
    }
}
