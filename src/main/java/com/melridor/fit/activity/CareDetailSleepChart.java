/*
 * Shows a stacked bar chart of light and deep sleep minutes per day, and the hour and minute
 * totals for the day a user picks. When no entry is selected in the dashboard, only the day
 * caption is set. Otherwise a CareSleepChartLoader runs on its own thread and hands its lists to
 * showRecords. showRecords posts a CareSleepChartBuilder to the UI thread. showSleepData draws the
 * bars and fills the summary views from element 0 of each array. Tapping a bar maps its x index
 * back into the minute arrays that the fields hold.
 */
package com.melridor.fit.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.melridor.fit.R;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.SleepRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CareDetailSleepChart extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
		OnChartValueSelectedListener {

	private BarChart chart;
	ArrayList<SleepSegment> sleepRecords;
	ArrayList<SleepRecord> sleepItems = new ArrayList<SleepRecord>();
	/**
	 * Per-day minute arrays read by onValueSelected. They use the same order as the arrays given
	 * to showSleepData, so element 0 is the rightmost bar.
	 */
	int[] deepSleepMinutes = null;
	int[] lightSleepMinutes = null;
	int[] totalSleepMinutes = null;
	String[] labels = null;
	String[] dateLabels = null;
	private Thread loadThread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caredetailsleepchart);

		HashMap<String, String> sleep_chart = new HashMap<String, String>();
		sleep_chart.put("gid", UserProfileStore.getGid(this));
		com.umeng.a.b_2.a(this, "sleep_chart", sleep_chart);

		chart = (BarChart) findViewById(R.id.chart1);
		chart.setOnChartValueSelectedListener(this);

		// apply styling
		chart.setDrawYValues(false);
		chart.setDrawYLabels(false);
		chart.setDescription("");
		chart.setDrawValuesForWholeStack(false);
		chart.set3DEnabled(false);
		chart.setPinchZoom(false);
		chart.setBackgroundColor(getResources().getColor(R.color.sleepBlue));
		chart.setDrawBarShadow(false);
		chart.setDrawHighlightArrow(true);

		XLabels xl = chart.getXLabels();
		xl.setTextColor(-1);
		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);

		// -1 means no entry is selected in the dashboard. In that case the chart gets no data and
		// only the date caption is filled in. Any other value starts the background load instead.
		if (DashboardActivity.dateState.lastTimeIndex == -1) {
			Calendar tt = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			tt.setTime(DashboardActivity.selectedDate);
			now.setTime(new Date());
			// DAY_OF_YEAR and YEAR are compared. now is stepped back one day per branch (Calendar.add
			// rolls over the year) to pick today, yesterday or the day before; any other day falls
			// back to the formatted date.
			if (tt.get(Calendar.DAY_OF_YEAR) == now
					.get(Calendar.DAY_OF_YEAR)
					&& tt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
				((TextView) findViewById(R.id.tv_trend_care_date))
						.setText(R.string.string_dashboard_date_item_today);
			} else {
				now.add(Calendar.DAY_OF_YEAR, -1);
				if (tt.get(Calendar.DAY_OF_YEAR) == now
						.get(Calendar.DAY_OF_YEAR)
						&& tt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
					((TextView) findViewById(R.id.tv_trend_care_date))
							.setText(R.string.string_dashboard_date_item_yesterday);
				} else {
					now.add(Calendar.DAY_OF_YEAR, -1);
					if (tt.get(Calendar.DAY_OF_YEAR) == now
							.get(Calendar.DAY_OF_YEAR)
							&& tt.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
						((TextView) findViewById(R.id.tv_trend_care_date))
								.setText(R.string.string_dashboard_date_item_before_yesterday);
					} else {
						((TextView) findViewById(R.id.tv_trend_care_date))
								.setText(AppConfig.dayFormat
										.format(DashboardActivity.selectedDate));
					}
				}
			}
		} else {
			// The progress dialog stays up until showSleepData finishes or onPause dismisses it.
			settingsHelper.show(false);
			loadThread = new Thread(new CareSleepChartLoader(this));
			loadThread.start();
		}
	}

	/**
	 * Runs on the loading thread. Chart and views may only be changed on the UI thread, so the
	 * drawing is posted as a CareSleepChartBuilder instead of being done here.
	 */
	void showRecords(ArrayList<SleepRecord> sleepList,
			ArrayList<ActivityEntry> distList) {
		this.runOnUiThread(new CareSleepChartBuilder(this, sleepList, distList));
	}

	/**
	 * Arrays run newest-first and are drawn reversed: bar i shows element length-1-i. With 7
	 * labels, element 0 lands at x index 6, the rightmost bar. light and deep must hold at least
	 * labels.length items, and total and dateLabels at least one. The summary views show element
	 * 0; for example, total[0] = 450 gives 7 hours and 30 minutes.
	 */
	final void showSleepData(int[] total, int[] deep, int[] light,
			String[] labels, String[] dateLabels) {

		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < labels.length; i++) {
			xVals.add(labels[(labels.length - 1 - i) % labels.length]);
		}

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		for (int i = 0; i < labels.length; i++) {
			int tmpLight = light[labels.length - 1 - i];
			int tmpDeep = deep[labels.length - 1 - i];
			// Each bar stacks the values {light, deep}. The color and stack-label arrays below
			// list their parts in that same order, so they must be changed together.
			yVals1.add(new BarEntry(
					new float[] { tmpLight, tmpDeep }, i));
		}

		BarDataSet set1;
		set1 = new BarDataSet(yVals1, "");
		set1.setColors(new int[] {
				getResources().getColor(R.color.sleepYellow),
				getResources().getColor(R.color.sleepOrange) });
		set1.setStackLabels(new String[] {
				getResources().getString(
						R.string.string_layout_ids_lightsleep_time),
				getResources().getString(
						R.string.string_layout_ids_deepsleep_time) });
		set1.setHighLightColor(Color.WHITE);
		set1.setHighLightAlpha(160);
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);

		chart.setData(data);
		chart.invalidate();
		chart.animateY(1500);

		chart.setGridColor(this.getResources().getColor(R.color.sleepBlue));
		chart.setDoubleTapToZoomEnabled(false);
		chart.setPinchZoom(false);
		chart.getLegend().setTextColor(Color.WHITE);
		chart.getPaint(4).setColor(this.getResources().getColor(R.color.sleepBlue));
		((TextView) findViewById(R.id.tv_trend_care_total_sleep_hour))
				.setText(String.valueOf(total[0] / 60));
		((TextView) findViewById(R.id.tv_trend_care_total_sleep_min))
				.setText(String.valueOf(total[0] % 60));
		((TextView) findViewById(R.id.tv_trend_care_light_sleep_hour))
				.setText(String.valueOf(light[0] / 60));
		((TextView) findViewById(R.id.tv_trend_care_light_sleep_min))
				.setText(String.valueOf(light[0] % 60));
		((TextView) findViewById(R.id.tv_trend_care_deep_sleep_hour))
				.setText(String.valueOf(deep[0] / 60));
		((TextView) findViewById(R.id.tv_trend_care_deep_sleep_min))
				.setText(String.valueOf(deep[0] % 60));
		((TextView) findViewById(R.id.tv_trend_care_date))
				.setText(dateLabels[0]);
		
		// Closes the progress dialog opened in onCreate, if it is still showing.
		if (settingsHelper.isShowing()) {
			settingsHelper.dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex()
				+ ", DataSet index: " + dataSetIndex);

		// Nothing happens until lightSleepMinutes is set. The bar's x index is turned back into an
		// array index with length-1-xIndex; with 7 days, tapping x index 6 shows element 0. All
		// four arrays must have the same length as labels.
		if (lightSleepMinutes != null) {
			((TextView) findViewById(R.id.tv_trend_care_total_sleep_hour))
					.setText(String.valueOf(totalSleepMinutes[totalSleepMinutes.length
							- 1 - e.getXIndex()] / 60));
			((TextView) findViewById(R.id.tv_trend_care_total_sleep_min))
					.setText(String.valueOf(totalSleepMinutes[totalSleepMinutes.length
							- 1 - e.getXIndex()] % 60));
			((TextView) findViewById(R.id.tv_trend_care_light_sleep_hour))
					.setText(String.valueOf(lightSleepMinutes[lightSleepMinutes.length
							- 1 - e.getXIndex()] / 60));
			((TextView) findViewById(R.id.tv_trend_care_light_sleep_min))
					.setText(String.valueOf(lightSleepMinutes[lightSleepMinutes.length
							- 1 - e.getXIndex()] % 60));
			((TextView) findViewById(R.id.tv_trend_care_deep_sleep_hour))
					.setText(String.valueOf(deepSleepMinutes[deepSleepMinutes.length
							- 1 - e.getXIndex()] / 60));
			((TextView) findViewById(R.id.tv_trend_care_deep_sleep_min))
					.setText(String.valueOf(deepSleepMinutes[deepSleepMinutes.length
							- 1 - e.getXIndex()] % 60));
			((TextView) findViewById(R.id.tv_trend_care_date))
					.setText(dateLabels[labels.length - 1 - e.getXIndex()]);
		}

	}

	@Override
	public void onNothingSelected() {
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// interrupt only sets the loader thread's interrupt flag or wakes a blocking call. The
		// loader stops only if it checks for that.
		if (loadThread != null) {
			loadThread.interrupt();
		}
		
		if (settingsHelper.isShowing()) {
			settingsHelper.dismiss();
		}
	}
}
