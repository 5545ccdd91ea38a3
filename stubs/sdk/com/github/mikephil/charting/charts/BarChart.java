// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

/**
 * A bar chart: each x index has a slot of equal width, with its bar in the middle.
 */
public class BarChart extends Chart<BarData> {

	private boolean draw3D = true;
	private boolean drawBarShadow = true;
	private boolean drawValuesForWholeStack = true;
	private boolean drawHighlightArrow;

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int xIndexAt(float x, int xValCount) {
		return (int) (x / getWidth() * xValCount);
	}

	public void set3DEnabled(boolean enabled) {
		draw3D = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawValuesForWholeStack(boolean enabled) {
		drawValuesForWholeStack = enabled;
	}

	public void setDrawHighlightArrow(boolean enabled) {
		drawHighlightArrow = enabled;
	}
}
