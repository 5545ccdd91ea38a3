/*
 * Shows a member's weight history as a smoothed MPAndroidChart line with one weight per day and a
 * BMI readout, a list of the selected day's individual weighings, and a month calendar that marks
 * days with a record. The selected day is read from the shared DashboardActivity.dateState (its
 * steps list and lastStepIndex). onResume, updateCalendarView and updateArrowVisibility all read
 * that state. onResume rebuilds the calendar, record list, chart and arrows each time it runs, and
 * refreshDisplay calls it again. loadTrend fetches records for the span named by trendRange and
 * hands them to showTrend, which fills the parallel weight, label and BMI fields that
 * onValueSelected later reads by chart x index. A horizontal swipe anywhere on the screen is
 * caught in dispatchTouchEvent and becomes a call to onScalesTomorrowClick or
 * onScalesYesterdayClick.
 */
package com.melridor.fit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ScalesTrendChart extends BaseActivity implements OnChartValueSelectedListener {

	private MemberProfile userInfo = null;
	private ArrayList<WeightRecord> records = null;
	/**
	 * Weights in the stored unit for the days kept by showTrend, in record list order; BMI and the
	 * metric header text are computed from these even when imperial units are shown.
	 */
	private ArrayList<Float> weights = null;
	/**
	 * Span key compared against "2w", "1m", "3m" and "6m"; any other value is treated as one year
	 * by loadTrend and both highlight methods.
	 */
	private String trendRange = "2w";
	/**
	 * Same days as weights, but converted to the display unit; onValueSelected reads it back to
	 * front to match chart x indexes.
	 */
	private ArrayList weightValues = null;
	/**
	 * BMI per chart point, already stored in chart order, so index i belongs to x index i with no
	 * reversal.
	 */
	private Float[] bmiValues = null;
	LineChart lineChart;
	/**
	 * Set once a trend has been shown, so repeated loadTrend calls do nothing until a caller
	 * clears it.
	 */
	private boolean dataLoaded = false;
	/**
	 * Swipe state: the down position is kept between the ACTION_DOWN and ACTION_UP events of one
	 * gesture.
	 */
	private float downX3 = 0;
	private float downY3 = 0;
	private float upX3 = 0;
	private float upY3 = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	/**
	 * One tenth of the screen width in pixels, recomputed on every touch event.
	 */
	private float swipeThreshold = 0;
	private boolean swiped = false;
	ArrayList<String> axisLabels = null;
	/**
	 * Day labels in record list order; onValueSelected maps a chart x index back to this list by
	 * counting from the end.
	 */
	ArrayList<String> dateLabels = null;

	/**
	 * Sets up the chart: no Y value text, legend or X labels, drag enabled with pinch zoom off, no
	 * zoom below 1x, and a marker view for the selected point. The trend itself is loaded by
	 * highlightRangeButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scalestrendchart);
		MobclickAgent.a(this, "weight_log");

		userInfo = SyncFlow.getCurrentMember();

		lineChart = (LineChart) findViewById(R.id.scaleChartView);
		lineChart.setOnChartValueSelectedListener(this);
		lineChart.setStartAtZero(false);
		lineChart.setDrawYValues(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("");
		lineChart.setTouchEnabled(true);
		lineChart.setDrawGridBackground(false);
		lineChart.setDragScaleEnabled(true);
		lineChart.setPinchZoom(false);
		lineChart.setScaleMinima(1f, 1f);
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// Negative offsets of half the marker's measured size place its centre on the selected
		// point.
		mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight() / 2);
		lineChart.setMarkerView(mv);

		lineChart.setHighlightIndicatorEnabled(true);

		lineChart.animateX(1200);

		highlightRangeButton();

		lineChart.setDrawLegend(false);
		lineChart.setDrawXLabels(false);

		lineChart.invalidate();
	}

	/**
	 * Loads the trend, then gives only the button for the current trendRange the box background.
	 * At creation no button has been cleared, so this is all that marks the default "2w" choice.
	 */
	private void highlightRangeButton() {
		onSwitchChartTypeClick(null);
		if (trendRange.equals("2w")) {
			findViewById(R.id.tv_trend_2w).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("1m")) {
			findViewById(R.id.tv_trend_1m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("3m")) {
			findViewById(R.id.tv_trend_3m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("6m")) {
			findViewById(R.id.tv_trend_6m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else {
			findViewById(R.id.tv_trend_1y).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		}
	}

	public void onSwitchChartTypeClick(View v) {
		loadTrend();
	}

	void loadTrend() {
		// Guards against reloading: onCreate already loads through highlightRangeButton, and
		// onResume and onChartTrendClick clear the flag before calling.
		if (!dataLoaded) {
			// Day counts passed with the current time: 14, 30, 90, 180, or 365 for any
			// unrecognised key.
			if (trendRange.equals("2w")) {
				showTrend(SyncFlow.dataManager.getWeightsAround(userInfo, 14, new Date()));
			} else if (trendRange.equals("1m")) {
				showTrend(SyncFlow.dataManager.getWeightsAround(userInfo, 30, new Date()));
			} else if (trendRange.equals("3m")) {
				showTrend(SyncFlow.dataManager.getWeightsAround(userInfo, 90, new Date()));
			} else if (trendRange.equals("6m")) {
				showTrend(SyncFlow.dataManager.getWeightsAround(userInfo, 180, new Date()));
			} else {
				showTrend(SyncFlow.dataManager.getWeightsAround(userInfo, 365, new Date()));
			}

			dataLoaded = true;
		}
	}

	/**
	 * Range button handler: clears all five backgrounds, marks the tapped one, and forces a reload
	 * for the new span.
	 */
	@SuppressLint("NewApi")
	public void onChartTrendClick(View v) {
		findViewById(R.id.tv_trend_2w).setBackground(null);
		findViewById(R.id.tv_trend_1m).setBackground(null);
		findViewById(R.id.tv_trend_3m).setBackground(null);
		findViewById(R.id.tv_trend_6m).setBackground(null);
		findViewById(R.id.tv_trend_1y).setBackground(null);
		// The range key comes from the tapped view's tag, so each button's tag in the layout must
		// hold one of the span keys.
		trendRange = v.getTag().toString();
		if (trendRange.equals("2w")) {
			findViewById(R.id.tv_trend_2w).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("1m")) {
			findViewById(R.id.tv_trend_1m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("3m")) {
			findViewById(R.id.tv_trend_3m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("6m")) {
			findViewById(R.id.tv_trend_6m).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		} else {
			findViewById(R.id.tv_trend_1y).setBackground(
					new BitmapDrawable(ImageUtility.loadBitmap(this, R.drawable.health_btn_box,
							Bitmap.Config.ARGB_4444, 1)));
		}
		// Cleared so that loadTrend actually fetches again; without this the first loaded span
		// would stay on screen.
		dataLoaded = false;
		loadTrend();
	}

	/**
	 * Updates the header date, weight and coloured BMI for a tapped chart point. The chart plots
	 * the lists back to front: with three days, x index 2 reads dateLabels and weightValues at
	 * index 0.
	 */
	@Override
	public void onValueSelected(Entry arg0, int arg1) {
		Log.i("VAL SELECTED", "Value: " + arg0.getVal() + ", xIndex: " + arg0.getXIndex()
				+ ", DataSet index: " + arg1);

		((TextView) findViewById(R.id.tv_trend_weight_date)).setText(""
				+ dateLabels.get(dateLabels.size() - 1 - arg0.getXIndex()));
		float weight = Float.valueOf(weightValues.get(weightValues.size() - 1 - arg0.getXIndex())
				.toString());
		if (SyncFlow.unitSystem == UnitSystem.Metric)
			((TextView) findViewById(R.id.tv_trend_weight)).setText(AppConfig.oneDecimalFormat
					.format(weight) + " " + getString(R.string.string_unit_metric_weight));

		else
			((TextView) findViewById(R.id.tv_trend_weight)).setText(AppConfig.oneDecimalFormat
					.format(weight) + " " + getString(R.string.string_unit_imperial_weight));

		float bmi = bmiValues[arg0.getXIndex()];

		((TextView) findViewById(R.id.tv_trend_bmi)).setText("" + String.valueOf(bmi));
		// BMI bands, the same as in showTrend: below 14.5 or at least 27 is red, below 18.5 or at
		// least 24 is yellow, otherwise green. For example 22.9 is green, 25.0 is yellow and 28.3
		// is red.
		if (bmi < 14.5 || bmi >= 27.0f)
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(Color.RED);
		else if (bmi < 18.5 || bmi >= 24.0)
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(getResources().getColor(
					R.color.fitYellow));
		else
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(getResources().getColor(
					R.color.fitGreen));

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Collapses the records to one per calendar day, plots them in reverse list order, and sets
	 * the header texts from the first record of the list. If the list is empty, the last entry of
	 * DashboardActivity.dateState.steps is added to it (the caller's list is changed), so there is
	 * always at least one point.
	 */
	void showTrend(ArrayList<WeightRecord> records) {

		if (records.size() == 0)
			records.add(DashboardActivity.dateState.steps
					.get(DashboardActivity.dateState.steps.size() - 1));
		this.records = records;

		float weights2[] = new float[records.size()];
		ArrayList<Float> weights1 = new ArrayList<Float>();
		// weights and weights1 grow together, one entry per kept day; weights keeps the stored
		// value and weights1 the display-unit value.
		weights = new ArrayList<Float>();
		axisLabels = new ArrayList<String>();
		dateLabels = new ArrayList<String>();
		String tempDate = null;
		// Only the first record of each day is charted
		for (int i = 0; i < records.size(); i++) {
			if (i == 0) {
				if (SyncFlow.unitSystem != UnitSystem.Metric) {
					weights2[i] = FitUtils.convertUnit(records.get(i).weight, BodyMetric.Weight,
							UnitSystem.Imperial);
					weights1.add(FitUtils.convertUnit(records.get(i).weight, BodyMetric.Weight,
							UnitSystem.Imperial));
					weights.add(records.get(i).weight);
				} else {
					weights2[i] = records.get(i).weight;
					weights1.add(records.get(i).weight);
					weights.add(records.get(i).weight);
				}
				axisLabels.add(AppConfig.shortDateFormat.format(records.get(i).timestamp));
				dateLabels.add(AppConfig.dayFormat.format(records.get(i).timestamp));

				tempDate = AppConfig.compactDateFormat.format(records.get(i).timestamp);

			} else {
				// A record is kept only when its compact date differs from the previous record's,
				// so only runs of the same day are merged. Two records of one day that are
				// separated by another day would both be kept.
				if (!tempDate.equals(AppConfig.compactDateFormat.format((records.get(i).timestamp)))) {
					if (SyncFlow.unitSystem != UnitSystem.Metric) {
						weights2[i] = FitUtils.convertUnit(records.get(i).weight,
								BodyMetric.Weight, UnitSystem.Imperial);
						weights1.add(FitUtils.convertUnit(records.get(i).weight, BodyMetric.Weight,
								UnitSystem.Imperial));
						weights.add(records.get(i).weight);
					} else {
						weights2[i] = records.get(i).weight;
						weights1.add(records.get(i).weight);
						weights.add(records.get(i).weight);
					}
					axisLabels.add(AppConfig.shortDateFormat.format(records.get(i).timestamp));
					dateLabels.add(AppConfig.dayFormat.format(records.get(i).timestamp));
				}
				tempDate = AppConfig.compactDateFormat.format((records.get(i).timestamp));
			}
		}

		int xAxis[] = new int[weights1.size()];

		float yAxis[] = new float[weights1.size()];

		bmiValues = new Float[weights1.size()];

		float maxWeight = weights1.get(0);
		float minWeight = weights1.get(0);

		// With kept weights [70, 71, 72], yAxis becomes [72, 71, 70], so list index 0 is the
		// rightmost point. The loop also tracks the lowest and highest plotted values.
		for (int i = 0; i < weights1.size(); i++) {
			xAxis[i] = i;
			yAxis[i] = weights1.get(weights1.size() - 1 - i);
			// BMI = stored weight / (height / 100)^2, rounded half up to one decimal. For example
			// 70 with height 175 gives 70 / 3.0625 = 22.857, stored as 22.9.
			bmiValues[i] = new BigDecimal((float) (weights.get(weights.size() - 1 - i) / Math
					.pow(userInfo.height / 100.0f, 2.0))).setScale(1, BigDecimal.ROUND_HALF_UP)
					.floatValue();
			if (yAxis[i] > maxWeight)
				maxWeight = yAxis[i];
			if (yAxis[i] < minWeight)
				minWeight = yAxis[i];
		}

		float yMax = maxWeight + 5;
		float yMin = minWeight - 5;
		weightValues = weights1;

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xAxis.length; i++) {
			xVals.add((i) + "");
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < yAxis.length; i++) {
			// Each Entry pairs a plotted weight with its x index; that index is what
			// onValueSelected receives.
			yVals.add(new Entry(yAxis[i], i));
		}

		// create a dataset
		LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");

		set1.setLineWidth(1.5f);
		set1.setCircleSize(4f);
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setColor(Color.parseColor("#53bde5"));

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		// set data
		lineChart.animateX(1200);
		// The data is applied through a ChartDataRunnable posted with runOnUiThread, while
		// animateX and invalidate run directly here.
		runOnUiThread(new ChartDataRunnable(this, data));
		lineChart.invalidate();

		((TextView) findViewById(R.id.tv_trend_weight_date)).setText(""
				+ dateLabels.get(0));

		// In metric the header shows weights.get(0); in imperial it shows the converted
		// weights1.get(0). BMI always uses the stored value.
		float weight = weights.get(0);
		if (SyncFlow.unitSystem == UnitSystem.Metric)
			((TextView) findViewById(R.id.tv_trend_weight)).setText(AppConfig.oneDecimalFormat
					.format(weight) + " " + getString(R.string.string_unit_metric_weight));

		else
			((TextView) findViewById(R.id.tv_trend_weight)).setText(AppConfig.oneDecimalFormat
					.format(weights1.get(0)) + " " + getString(R.string.string_unit_imperial_weight));

		// This BMI is formatted without the half-up BigDecimal rounding used for bmiValues, then
		// parsed back from the text for the colour bands.
		String show = AppConfig.oneDecimalFormat.format(weight
				/ Math.pow(userInfo.height / 100.0f, 2.0));

		((TextView) findViewById(R.id.tv_trend_bmi)).setText(show);
		if (Float.valueOf(show) < 14.5
				|| Float.valueOf(show) >= 27.0f)
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(Color.RED);
		else if (Float.valueOf(show) < 18.5
				|| Float.valueOf(show) >= 24.0)
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(getResources().getColor(
					R.color.fitYellow));
		else
			((TextView) findViewById(R.id.tv_trend_bmi)).setTextColor(getResources().getColor(
					R.color.fitGreen));
	}

	/**
	 * Reloads everything for the day at DashboardActivity.dateState.lastStepIndex: the calendar of
	 * that month, the list of that day's records, the trend and the arrows.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Depends on DashboardActivity.dateState.lastStepIndex pointing into its records. With no
		// record on that day the activity closes.
		ArrayList<WeightRecord> list = SyncFlow.dataManager
				.getWeightsOnDay(userInfo,
				(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp));

		// Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1. The day
		// argument 0 has no effect, because buildCalendarDays overwrites it.
		if (list != null && list.size() > 0) {
			updateCalendarView(
					(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp.getYear() + 1900),
					(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp.getMonth() + 1), 0);
			showRecords(list);
		} else {
			finish();
		}

		// finish() does not return, so the trend and arrows are still loaded even when the
		// activity is closing.
		dataLoaded = false;
		loadTrend();
		updateArrowVisibility();
	}

	/**
	 * The right arrow shows only when a next step exists and its inputSource is not
	 * MeasureSource.fake; the left arrow shows whenever the index is above 0.
	 */
	private void updateArrowVisibility() {
		if (DashboardActivity.dateState.lastStepIndex + 1 > DashboardActivity.dateState.steps.size() - 1)
			((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);
		else if (DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex + 1).inputSource != MeasureSource.fake)
			((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.VISIBLE);
		else
			((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);

		if (DashboardActivity.dateState.lastStepIndex - 1 < 0)
			((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.INVISIBLE);
		else
			((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.VISIBLE);

	}

	/**
	 * Replaces the record list with one row per weighing, showing its HH:mm time and weight.
	 */
	private void showRecords(ArrayList<WeightRecord> list) {
		((LinearLayout) findViewById(R.id.llRecordView)).removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			View view = ((LayoutInflater) getSystemService("layout_inflater")).inflate(
					R.layout.item_record_scales, null);
			((TextView) view.findViewById(R.id.tv_item_record_scales_date)).setText(new SimpleDateFormat(
					"HH:mm").format(list.get(i).timestamp));

			// Metric weights keep one decimal. Imperial weights are cut down by the int cast, so
			// 72.9 is shown as 72.
			if (SyncFlow.unitSystem == UnitSystem.Metric)
				((TextView) view.findViewById(R.id.tv_item_record_scales_weight)).setText(AppConfig.oneDecimalFormat
						.format(list.get(i).weight)
						+ getString(R.string.string_unit_metric_weight));
			else
				((TextView) view.findViewById(R.id.tv_item_record_scales_weight)).setText(String
						.valueOf((int) FitUtils.convertUnit(list.get(i).weight, BodyMetric.Weight,
						UnitSystem.Imperial))
						+ getString(R.string.string_unit_imperial_weight));
			// The row carries its WeightRecord as a tag, and WeightRecordClickListener receives
			// both the activity and the row.
			view.setTag(list.get(i));

			view.setOnClickListener(new WeightRecordClickListener(this, view));

			((LinearLayout) findViewById(R.id.llRecordView)).addView(view);

		}
	}

	/**
	 * Sets the day title (today, yesterday, the day before, or a formatted date) and fills the 42
	 * calendar cells for year and month, marking days that have a record. Cells are found by names
	 * built as "flCalc_" + i, "tvCalc_Date_" + i and "ivCalc_Date_ok_" + i, so the layout must
	 * define all of them for 0 to 41.
	 */
	private void updateCalendarView(int year, int month, int day) {

		// Every cell starts INVISIBLE so it keeps its space; only the sixth row may later become
		// GONE.
		for (int i = 0; i < 42; i++) {
			android.view.View v = findViewById(getResources().getIdentifier("flCalc_" + i, "id",
					getPackageName()));

			v.setVisibility(View.INVISIBLE);
		}

		long dateLong = (Long.valueOf(AppConfig.compactDateFormat.format(DashboardActivity.dateState.steps
				.get(DashboardActivity.dateState.lastStepIndex).timestamp)));
		long todayLong = Long.valueOf(AppConfig.compactDateFormat.format(new Date()));

		Calendar c = Calendar.getInstance();
		Calendar today = Calendar.getInstance();

		c.setTime(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp);
		today.setTime(new Date());

		long diff = (today.getTimeInMillis() - c.getTimeInMillis())
				/ 86400000L;

		if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
			((TextView) findViewById(R.id.tv_item_date_title))
					.setText(R.string.string_dashboard_date_item_today);
		} else {
			// today is moved back one day per check, so the second comparison means yesterday and
			// the third the day before yesterday.
			today.add(Calendar.DAY_OF_YEAR, -1);

			if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
				((TextView) findViewById(R.id.tv_item_date_title))
						.setText(R.string.string_dashboard_date_item_yesterday);
			} else {
				today.add(Calendar.DAY_OF_YEAR, -1);
				if (c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
					((TextView) findViewById(R.id.tv_item_date_title))
							.setText(R.string.string_dashboard_date_item_before_yesterday);
				} else {
					((TextView) findViewById(R.id.tv_item_date_title))
							.setText(AppConfig.dayFormat
									.format(DashboardActivity.dateState.steps.get(DashboardActivity.dateState.lastStepIndex).timestamp));
				}
			}
		}
		// The month's records are fetched by the current member id rather than by userInfo.
		ArrayList<WeightRecord> list = SyncFlow.dataManager
				.getWeightsByMonth(SyncFlow.getCurrentMemberId(), year, month);

		int[] days = buildCalendarDays(year, month, day);
		int startIndex = 0;

		for (int i = 0; i < days.length; i++) {
			android.view.View v = findViewById(getResources().getIdentifier("flCalc_" + i, "id",
					getPackageName()));
			if (days[i] == -1)
				continue;
			else {

				// startIndex records the cell holding day 1, which is needed to place the record
				// markers.
				if (days[i] == 1)
					startIndex = i;
				((TextView) findViewById(getResources().getIdentifier("tvCalc_Date_" + i, "id",
						getPackageName()))).setText(String.valueOf(days[i]));

				v.setVisibility(View.VISIBLE);

				findViewById(getResources().getIdentifier("flCalc_" + i, "id", getPackageName()))
						.findViewById(
								getResources().getIdentifier("ivCalc_Date_ok_" + i, "id",
										getPackageName())).setVisibility(View.INVISIBLE);

			}
		}

		// mark the days of the month that have a record
		for (int i = 0; i < list.size(); i++) {
			// Cell = day of month + startIndex - 1. For example, if the month starts in cell 5 and
			// a record falls on the 10th, the marker goes in cell 14.
			int pos = Integer.valueOf(new SimpleDateFormat("dd").format(list.get(i).timestamp)) + startIndex
					- 1;
			findViewById(getResources().getIdentifier("flCalc_" + pos, "id", getPackageName()))
					.findViewById(
							getResources().getIdentifier("ivCalc_Date_ok_" + pos, "id",
									getPackageName())).setVisibility(View.VISIBLE);
		}

		// hide the sixth calendar row when no day falls in it
		boolean fiveRows = false;
		// Cells 35 to 41 form the sixth row. fiveRows is true when any of them holds a day, and in
		// that case the row stays visible.
		for (int i = 35; i < days.length; i++) {
			if (days[i] != -1) {
				fiveRows = true;
				break;
			}
		}
		if (!fiveRows) {
			for (int i = 35; i < days.length; i++) {
				android.view.View v = findViewById(getResources().getIdentifier("flCalc_" + i,
						"id", getPackageName()));
				v.setVisibility(View.GONE);
			}
		}
	}

	// Lays the days of the month out on a 6x7 grid starting on Sunday; empty cells hold -1
	public int[] buildCalendarDays(int selYear, int selMonth, int days) {
		// Cell 0 is Sunday. Day 1 is placed at the weekday offset computed by counting days from 1
		// January 1900, which was a Monday.
		int calcDaysResult[] = new int[42];
		for (int i = 0; i < calcDaysResult.length; i++)
			calcDaysResult[i] = -1;
		int loopDays = 0;
		int space = 0;
		boolean leapYear = false;
		int toDays = 0;

		// Gregorian leap rule: divisible by 4 and not by 100, or divisible by 400; 2000 is a leap
		// year and 1900 is not.
		if (selYear % 4 == 0 && (selYear % 100 != 0) || selYear % 400 == 0)
			leapYear = true;

		// Adds the whole years from 1900 up to selYear. Years below 1900 add nothing, so the count
		// stays at 0.
		for (int j = 1900; j < selYear; j++) {

			if (j % 4 == 0 && (j % 100 != 0) || j % 400 == 0)
				toDays += 366;
			else
				toDays += 365;
		}

		// Adds the lengths of the months before selMonth. After the last pass, days holds the
		// length of selMonth itself, which replaces the value passed in.
		for (int j = 1; j <= selMonth; j++) {
			switch (j) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
				break;
			case 2:
				if (leapYear)
					days = 29;
				else
					days = 28;
				break;
			default:
				days = 30;
				break;
			}

			if (j < selMonth)
				toDays += days;
		}

		// The +1 turns a day count from a Monday into a column where Sunday is 0. For March 2024,
		// toDays = 45290 + 31 + 29 = 45350, and 45351 % 7 = 5, so day 1 falls in the Friday
		// column.
		space = (toDays + 1) % 7;
		if (space == 7)
			space = 0;
		// Fills consecutive cells from space onward. In March 2024, days 1 to 31 fill cells 5 to
		// 35, so day 31 opens the sixth row.
		for (int index = space; loopDays < days; loopDays++)
			calcDaysResult[index++] = loopDays + 1;

		return calcDaysResult;

	}

	/**
	 * SINGLE_TOP reuses an AddWeightActivity that is already at the top of the task instead of
	 * stacking a new one.
	 */
	public void onAddClick(View v) {
		startActivity(new Intent().setClass(this, AddWeightActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * Calls onResume directly, so a refresh redoes the full day, calendar, list and trend reload.
	 */
	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		onResume();

	}

	public void onDetailWeightTrendChart(View v) {
	}

	/**
	 * Treats a mostly horizontal drag of at least a tenth of the screen width as a day change; for
	 * example 108 px on a 1080 px wide screen.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		swipeThreshold = metrics.widthPixels / 10.0f;
		swiped = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX3 = event.getX();
			downY3 = event.getY();

			break;
		}
		case MotionEvent.ACTION_UP: {
			upX3 = event.getX();
			upY3 = event.getY();

			deltaX = Math.abs(upX3 - downX3);
			deltaY = Math.abs(upY3 - downY3);

			// deltaX must beat deltaY, so diagonal or vertical drags such as list scrolling pass
			// through unchanged.
			if (deltaX > deltaY && deltaX >= swipeThreshold) {

				// A right-to-left drag calls onScalesTomorrowClick, and a left-to-right drag calls
				// onScalesYesterdayClick.
				if (downX3 > upX3)
					onScalesTomorrowClick(null);
				else
					onScalesYesterdayClick(null);

				swiped = true;
			}
			break;

		}
		}

		// Only the ACTION_UP of a swipe is consumed. All other events, including every
		// ACTION_DOWN, still reach the views, so a swipe that starts on the chart or a record row
		// still gives them the down event.
		if (!swiped)
			return super.dispatchTouchEvent(event);
		else
			return true;

	}
}
