// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

/**
 * A bar; a stacked bar keeps its parts and has their sum as its value.
 */
public class BarEntry extends Entry {

	private final float[] vals;

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
		this.vals = null;
	}

	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), xIndex);
		this.vals = vals;
	}

	private static float sum(float[] vals) {
		float sum = 0f;
		for (float v : vals)
			sum += v;
		return sum;
	}
}
