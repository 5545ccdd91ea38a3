// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

/**
 * A candle entry; only its high is read by the app.
 */
public class CandleEntry extends Entry {

	private final float high;

	public CandleEntry(int xIndex, float high) {
		super(high, xIndex);
		this.high = high;
	}

	public float getHigh() {
		return high;
	}
}
