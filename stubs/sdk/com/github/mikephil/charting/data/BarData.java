// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
