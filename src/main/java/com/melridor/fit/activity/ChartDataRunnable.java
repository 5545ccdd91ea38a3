/*
 * Hands a prepared LineData to the trend chart's lineChart when run, so it can be posted for later
 * execution.
 */
package com.melridor.fit.activity;

class ChartDataRunnable
  implements Runnable
{
  private final com.github.mikephil.charting.data.LineData data;
  final ScalesTrendChart chart;

  ChartDataRunnable(ScalesTrendChart paramScalesTrendChart, com.github.mikephil.charting.data.LineData paramN)
  {
    this.chart = paramScalesTrendChart;
    this.data = paramN;
  }

  public void run()
  {
    this.chart.lineChart.setData(this.data);
  }
}
