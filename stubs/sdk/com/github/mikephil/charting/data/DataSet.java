// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * A labelled list of entries with its colours.
 */
public abstract class DataSet<T extends Entry> {

	private final ArrayList<T> yVals;
	private final String label;
	private int[] colors;
	private int highLightColor;

	public DataSet(ArrayList<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	/** The entry at the given x index, or null when the set has none there. */
	public T getEntryForXIndex(int xIndex) {
		for (T e : yVals) {
			if (e.getXIndex() == xIndex)
				return e;
		}
		return null;
	}

	public ArrayList<T> getYVals() {
		return yVals;
	}

	public void setColor(int color) {
		colors = new int[] { color };
	}

	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}
}
