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
        // Both queries cover the current member's last 365 days ending now, each with its own new
        // Date().
        chart.loadSleepData(SyncFlow.dataManager.getSleepRecords(memberProfile, 365, new Date()), SyncFlow.dataManager.getActivityEntries(memberProfile, 365, new Date()));
    }
}
