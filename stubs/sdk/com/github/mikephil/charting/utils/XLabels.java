// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.utils;

/**
 * How a chart lays out its x axis labels.
 */
public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	private XLabelPosition position;
	private int textColor;
	private boolean centerXLabelText;
	private boolean adjustXLabels;
	private boolean avoidFirstLastClipping;
	private int spaceBetweenLabels;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public void setCenterXLabelText(boolean enabled) {
		centerXLabelText = enabled;
	}

	public void setAdjustXLabels(boolean enabled) {
		adjustXLabels = enabled;
	}

	public void setAvoidFirstLastClipping(boolean enabled) {
		avoidFirstLastClipping = enabled;
	}

	/** The least space between two labels, in characters. */
	public void setSpaceBetweenLabels(int characters) {
		spaceBetweenLabels = characters;
	}
}
