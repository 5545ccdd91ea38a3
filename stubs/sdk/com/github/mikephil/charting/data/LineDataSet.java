// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * A data set drawn as a line with circles on its points.
 */
public class LineDataSet extends DataSet<Entry> {

	private float lineWidth;
	private float circleSize;
	private int circleColor;
	private boolean drawCubic;
	private float cubicIntensity;

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public void setDrawCubic(boolean enabled) {
		drawCubic = enabled;
	}

	public void setCubicIntensity(float intensity) {
		cubicIntensity = intensity;
	}
}
