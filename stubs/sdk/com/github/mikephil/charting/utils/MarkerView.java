// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

/**
 * A view shown at the selected value; the chart hands it each selected entry.
 */
public abstract class MarkerView extends RelativeLayout {

	private float xOffset;
	private float yOffset;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
		inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		inflated.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		inflated.layout(0, 0, inflated.getMeasuredWidth(), inflated.getMeasuredHeight());
	}

	/** Moves the marker from the selected point by these pixels. */
	public void setOffsets(float xOffset, float yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	/** Fills the marker's views for the entry just selected. */
	public abstract void refreshContent(Entry e, int dataSetIndex);
}
