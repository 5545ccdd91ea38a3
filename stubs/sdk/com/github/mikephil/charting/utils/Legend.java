// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.utils;

/**
 * The legend of a chart.
 */
public class Legend {

	private int textColor;

	public void setTextColor(int color) {
		textColor = color;
	}
}
