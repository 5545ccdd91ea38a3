/*
 * Mutable record of one sleep chart segment, holding start and end times, a duration and a count.
 */
package com.melridor.fit.activity;

///////////////////////////////////////////////////////////////////////////////
// Class SleepChartSegment
///////////////////////////////////////////////////////////////////////////////

class SleepChartSegment {
	final CareSleepChart chart;
	public long startTime;
	public long endTime;
	public long duration;
	public int count;

	/**
	 * Every numeric field starts at zero; the chart reference is kept for the outer chart.
	 */
	public SleepChartSegment(CareSleepChart chart) {
		this.chart = chart;
		this.startTime = 0;
		this.endTime = 0;
		this.duration = 0;
		this.count = 0;
	}
}
