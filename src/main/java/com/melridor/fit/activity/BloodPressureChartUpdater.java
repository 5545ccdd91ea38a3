/*
 * Runnable that holds a BloodPressureTrendChart and a LineData built elsewhere; when run, it only
 * sets that data on the screen's chart field.
 */
package com.melridor.fit.activity;

class BloodPressureChartUpdater implements Runnable{
    final BloodPressureTrendChart chart;
    private final com.github.mikephil.charting.data.LineData chartData;
    
    BloodPressureChartUpdater(BloodPressureTrendChart paramBloodPressureCareActivity, com.github.mikephil.charting.data.LineData paramLineData)
    {
      this.chart = paramBloodPressureCareActivity;
      this.chartData = paramLineData;
    }

    public void run() {
      this.chart.chart.setData(chartData);
    }
    
}
