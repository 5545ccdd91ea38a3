package com.melridor.fit.activity;

/**
 * Runnable that hands prepared line data to the blood pressure trend chart.
 */
class BloodPressureChartUpdater implements Runnable{
    final BloodPressureTrendChart chart;
    private final com.github.mikephil.charting.a.n chartData;
    
    BloodPressureChartUpdater(BloodPressureTrendChart paramBloodPressureCareActivity, com.github.mikephil.charting.a.n paramLineData)
    {
      this.chart = paramBloodPressureCareActivity;
      this.chartData = paramLineData;
    }

    public void run() {
      this.chart.trendChart.setData(chartData);
    }
    
}
