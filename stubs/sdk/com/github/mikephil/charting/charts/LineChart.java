// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

/**
 * A line chart: its points run evenly from the left edge to the right one.
 */
public class LineChart extends Chart<LineData> {

	private boolean highlightIndicatorEnabled = true;

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Whether the lines through the selected point are drawn. */
	public void setHighlightIndicatorEnabled(boolean enabled) {
		highlightIndicatorEnabled = enabled;
	}
}
