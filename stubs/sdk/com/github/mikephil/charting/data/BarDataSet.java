// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * A data set drawn as bars; stacked bars name their parts with the stack labels.
 */
public class BarDataSet extends DataSet<BarEntry> {

	private float barSpace;
	private String[] stackLabels;
	private int highLightAlpha;

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** Space between bars, in percent of a bar's slot. */
	public void setBarSpacePercent(float percent) {
		barSpace = percent / 100f;
	}

	public void setStackLabels(String[] labels) {
		stackLabels = labels;
	}

	public void setHighLightAlpha(int alpha) {
		highLightAlpha = alpha;
	}
}
