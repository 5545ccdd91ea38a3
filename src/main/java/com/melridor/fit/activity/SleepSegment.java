/*
 * Holds one sleep segment for CareSleepChartBuilder: a duration in milliseconds and a type taken
 * from the record's score; the builder never sets startTime or endTime, which stay 0.
 */
package com.melridor.fit.activity;

class SleepSegment {
	      final CareDetailSleepChart chart;

        public long durationMs;
        public long endTime;
        public long startTime;
        public int type;

        public SleepSegment(CareDetailSleepChart paramCareDetailSleepChart)
        {
        	this.chart = paramCareDetailSleepChart;
          this.startTime = 0L;
          this.endTime = 0L;
          this.durationMs = 0L;
          this.type = 0;
        }
}
