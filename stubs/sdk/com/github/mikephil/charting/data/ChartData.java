// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

/**
 * The x labels and the data sets a chart shows.
 */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final ArrayList<String> xVals;
	private final ArrayList<T> dataSets;

	public ChartData(ArrayList<String> xVals, ArrayList<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public ArrayList<T> getDataSets() {
		return dataSets;
	}
}
