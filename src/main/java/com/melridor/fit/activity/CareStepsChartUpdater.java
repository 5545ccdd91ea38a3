/*
 * Runnable that, when run, sets a LineData built beforehand on the lineChart of
 * CareDetailStepsChartActivity, leaving all building of the data to its caller.
 */
package com.melridor.fit.activity;

class CareStepsChartUpdater implements Runnable {

    final CareDetailStepsChartActivity activity;
    private final com.github.mikephil.charting.data.LineData chartData;

    CareStepsChartUpdater(CareDetailStepsChartActivity paramCareDetailStepsChartActivity, com.github.mikephil.charting.data.LineData paramLineData)
    {
        this.activity = paramCareDetailStepsChartActivity;
        this.chartData = paramLineData;
    }

    public void run() {
      this.activity.lineChart.setData(this.chartData);
    }
}
