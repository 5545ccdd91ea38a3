// Stand-in for the chart library com.github.mikephil.charting (MPAndroidChart), which no registry serves.
// It keeps the data and settings it is given and selects values on a tap as the library does; it
// draws nothing of the data.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * A chart of x indices (one per x label) against values. A tap selects the entry nearest to it:
 * the tapped x index, in the data set whose value lies nearest to the tap's height. The selection
 * is handed to the marker view and the listener; a tap on nothing, or on the selected value again,
 * clears it and the listener is told that nothing is selected.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

	private T data;
	private OnChartValueSelectedListener selectionListener;
	private MarkerView markerView;
	private final XLabels xLabels = new XLabels();
	private final Legend legend = new Legend();
	private final HashMap<Integer, Paint> paints = new HashMap<Integer, Paint>();
	private DecimalFormat valueFormatter;
	private String description;
	private String noDataTextDescription;
	private boolean touchEnabled = true;
	private boolean highlightEnabled = true;
	private boolean startAtZero = true;
	private boolean drawYValues = true;
	private boolean drawXLabels = true;
	private boolean drawYLabels = true;
	private boolean drawLegend = true;
	private boolean drawGridBackground = true;
	private boolean drawVerticalGrid = true;
	private boolean drawHorizontalGrid = true;
	private boolean dragScaleEnabled = true;
	private boolean pinchZoom;
	private boolean doubleTapToZoomEnabled = true;
	private float scaleMinimaX = 1f;
	private float scaleMinimaY = 1f;
	private float valueTextSize;
	private int gridColor;
	private int animationMillisX;
	private int animationMillisY;
	/** The selected x index and data set index, or null. */
	private int[] highlighted;
	private float downX;
	private float downY;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		this.data = data;
		highlighted = null;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public Legend getLegend() {
		return legend;
	}

	/** The paint the chart uses for one of its parts, by the part's number. */
	public Paint getPaint(int which) {
		Paint paint = paints.get(which);
		if (paint == null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paints.put(which, paint);
		}
		return paint;
	}

	public void setValueFormatter(DecimalFormat format) {
		valueFormatter = format;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	public void setDrawXLabels(boolean enabled) {
		drawXLabels = enabled;
	}

	public void setDrawYLabels(boolean enabled) {
		drawYLabels = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		drawLegend = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		drawVerticalGrid = enabled;
	}

	public void setDrawHorizontalGrid(boolean enabled) {
		drawHorizontalGrid = enabled;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setDragScaleEnabled(boolean enabled) {
		dragScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoomEnabled = enabled;
	}

	public void setScaleMinima(float scaleX, float scaleY) {
		scaleMinimaX = scaleX;
		scaleMinimaY = scaleY;
	}

	/** Draws the data in along the x axis over the given time. */
	public void animateX(int durationMillis) {
		animationMillisX = durationMillis;
		invalidate();
	}

	/** Draws the data in along the y axis over the given time. */
	public void animateY(int durationMillis) {
		animationMillisY = durationMillis;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null)
			return super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (highlightEnabled && Math.abs(event.getX() - downX) <= slop
					&& Math.abs(event.getY() - downY) <= slop)
				highlightTouch(event.getX(), event.getY());
			break;
		}
		return true;
	}

	/** The x index under an x position: points run evenly from the left edge to the right one. */
	int xIndexAt(float x, int xValCount) {
		return Math.round(x / getWidth() * (xValCount - 1));
	}

	private void highlightTouch(float x, float y) {
		int xIndex = Math.max(0, Math.min(data.getXVals().size() - 1, xIndexAt(x, data.getXVals().size())));
		float min = startAtZero ? 0f : Float.MAX_VALUE;
		float max = startAtZero ? 0f : -Float.MAX_VALUE;
		for (DataSet<? extends Entry> set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
		}
		Entry selected = null;
		int selectedSet = -1;
		float nearest = Float.MAX_VALUE;
		for (int i = 0; i < data.getDataSets().size(); i++) {
			Entry e = data.getDataSets().get(i).getEntryForXIndex(xIndex);
			if (e == null)
				continue;
			// The value's height in pixels from the top, with max at the top edge.
			float valueY = max == min ? getHeight() / 2f : (max - e.getVal()) / (max - min) * getHeight();
			if (Math.abs(valueY - y) < nearest) {
				nearest = Math.abs(valueY - y);
				selected = e;
				selectedSet = i;
			}
		}
		if (selected == null || (highlighted != null && highlighted[0] == xIndex && highlighted[1] == selectedSet)) {
			highlighted = null;
			if (selectionListener != null)
				selectionListener.onNothingSelected();
		} else {
			highlighted = new int[] { xIndex, selectedSet };
			if (markerView != null)
				markerView.refreshContent(selected, selectedSet);
			if (selectionListener != null)
				selectionListener.onValueSelected(selected, selectedSet);
		}
		invalidate();
	}
}
