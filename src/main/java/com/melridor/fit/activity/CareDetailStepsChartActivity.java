/*
 * Shows a step-count trend line and a calorie figure for one day. onCreate sets up the chart. If
 * no entry is selected in the dashboard, it shows zero steps and a resting estimate from the
 * profile; otherwise it loads a trend. loadTrend fetches 2-week to 6-month ranges on the calling
 * thread and passes them to showTrendChart. The default "1y" range is handed to a CareStepsLoader
 * thread. showTrendChart merges same-day records into one point per day, draws them
 * newest-rightmost and fills the summary for the newest day. loadDay adds that day's logged
 * calories to a resting estimate, and it runs again whenever a point is selected. Selection and
 * dates come from the shared static DashboardActivity state.
 */
package com.melridor.fit.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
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
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.constant.WeightIndex;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.CaloriesData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CareDetailStepsChartActivity extends BaseActivity implements
		OnChartValueSelectedListener {
	public static ArrayList<HashMap<String, Object>> trendData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static, so it is shared by every instance. onResume and loadDay both overwrite it with one
	 * day's activity records.
	 */
	private static ArrayList<ActivityEntry> dailyRecords = null;

	LineChart lineChart;
	MemberProfile userProfile = null;
	private ListView listView = null;

	private WeightIndex chartType = WeightIndex.Weight;
	/**
	 * Tags "2w", "1m", "3m" and "6m" pick a fixed range. Any other value, including this default,
	 * goes to the background loader in loadTrend.
	 */
	private String trendRange = "1y";

	ArrayList<String> timeLabels = null;
	ArrayList<String> dateLabels = null;
	ArrayList<Long> stepTotals = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_caredetail_step_trendchart);

		HashMap<String, String> trendchart = new HashMap<String, String>();
		trendchart.put("gid", UserProfileStore.getGid(this));
		com.umeng.a.b_2.a(this, "activity_chart", trendchart);

		userProfile = SyncFlow.getCurrentMember();
		initChart();

		// -1 means no dashboard entry is selected: zeros and the resting estimate are shown with
		// no trend. Any other value loads the trend right away.
		if (DashboardActivity.dateState.lastWeightIndex == -1) {
			showDefaultData();
			showCalories();
		} else {
			onSwitchChartTypeClick(null);
		}
	}

	private void initChart() {
		lineChart = (LineChart) findViewById(R.id.CareDetailStepsChartView);
		lineChart.setOnChartValueSelectedListener(this);
		// no description text
		lineChart.setStartAtZero(false);
		lineChart.setDrawYValues(false);
		lineChart.setDescription("");
		lineChart.setNoDataTextDescription("");

		// enable touch gestures
		lineChart.setTouchEnabled(true);

		// enable scaling and dragging
		lineChart.setDrawGridBackground(false);
		lineChart.setDragScaleEnabled(true);
		lineChart.setPinchZoom(false);

		lineChart.setScaleMinima(1f, 1f);
		lineChart.setDoubleTapToZoomEnabled(false);
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// Moves the marker left and up by half its measured size, so it is centred on the selected
		// point.
		mv.setOffsets(-mv.getMeasuredWidth() / 2,
				-(mv.getMeasuredHeight() / 2));
		lineChart.setMarkerView(mv);
		lineChart.setHighlightIndicatorEnabled(true);

		lineChart.animateX(1200);
		lineChart.setDrawLegend(false);
		lineChart.setDrawXLabels(false);
		// don't forget to refresh the drawing
		lineChart.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// When an entry is selected, its day is queried from midnight to midnight plus 24 hours.
		// If that day has no activity records, the screen closes.
		if (DashboardActivity.dateState.lastWeightIndex != -1) {
			Long st = DashboardActivity.dateState.weightRecords
					.get(DashboardActivity.dateState.lastWeightIndex)
					.timestamp.getTime();
			Date qd = new Date(st);
			qd.setHours(0);
			qd.setMinutes(0);
			qd.setSeconds(0);
			Date ed = new Date(qd.getTime() + 24 * 60 * 60 * 1000);

			dailyRecords = SyncFlow.dataManager.getActivitiesBetween(
					SyncFlow.getCurrentMemberId(), qd,
					ed);

			if (dailyRecords == null || dailyRecords.size() <= 0) {
				finish();
			}
		}

	}

	/**
	 * Reloads the activities for the day containing tt into dailyRecords. It then shows their
	 * summed calories plus a resting estimate based on the profile's height, age and gender and a
	 * weight taken from the dashboard records. userProfile must be non-null.
	 */
	public void loadDay(Date tt) {
		Long st = tt.getTime();
		Date qd = new Date(st);
		qd.setHours(0);
		qd.setMinutes(0);
		qd.setSeconds(0);
		Date ed = new Date(qd.getTime() + 24 * 60 * 60 * 1000);
		dailyRecords = SyncFlow.dataManager.getActivitiesBetween(
				SyncFlow.getCurrentMemberId(), qd,
				ed);
		CaloriesData todayCal = new CaloriesData();
		todayCal.calories = 0;
		if (dailyRecords != null && dailyRecords.size() > 0) {
			for (ActivityEntry record : dailyRecords) {
				todayCal.calories += record.calories;
			}
		}

		float weight = userProfile.weight;
		// 当前体重用最近的一条体重记录代替
		long Counter = Long.valueOf(AppConfig.compactDateFormat
				.format(new Date()));
		// Counter is the day key of the selected entry, or of today. compactDateFormat must give
		// digits only, or Long.valueOf throws NumberFormatException, and its fields must run from
		// the largest unit down for < to order days.
		if (DashboardActivity.dateState.lastWeightIndex > -1) {
			Counter = Long
					.valueOf(AppConfig.compactDateFormat
							.format(DashboardActivity.dateState.weightRecords.get(
									DashboardActivity.dateState.lastWeightIndex)
									.timestamp));
		}

		// Scans the records from the end and takes the first one whose day key is on or before
		// Counter; the == and < branches both do this. With day keys for the 3rd, 5th and 9th and
		// Counter on the 7th, the scan skips the 9th and uses the 5th. If no record matches, the
		// profile weight is kept.
		if (DashboardActivity.dateState.steps.size() != 0) {
			for (int i = DashboardActivity.dateState.steps
					.size() - 1; i > -1; i--) {
				WeightRecord weightEntry = DashboardActivity.dateState.steps.get(i);

				if (Long.valueOf(AppConfig.compactDateFormat.format(weightEntry.timestamp)) == Counter) {
					weight = weightEntry.weight;
					break;
				} else {
					if (Long.valueOf(AppConfig.compactDateFormat
							.format(weightEntry.timestamp)) < Counter) {
						weight = weightEntry.weight;
						break;
					} else
						continue;
				}
			}
		}

		int age = FitUtils.calculateAge(userProfile.birthday);
		float height = userProfile.height;
		double w = 0.0;
		if (userProfile.gender == UserGender.male) {
			// Male example: height 175, weight 70, age 30 gives 875 + 959 - 204 + 66 = 1696.0
			// before scaling.
			w = height * 5.0 + 13.7 * weight - age * 6.8 + 66.0;
		} else {
			w = height * 1.8 + 9.6 * weight - age * 4.7 + 655.0;
		}

		BigDecimal b = new BigDecimal(w);
		w = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		// Scales the estimate by the share of the day that has passed, from midnight of the
		// selected entry's day until now. Any gap over 1440 minutes, or a negative one, counts as
		// a full day. At 06:00 on that day, t = 360, so 1696.0 becomes 424.0; an entry from an
		// earlier day keeps 1696.0.
		if (DashboardActivity.dateState.lastWeightIndex >= 0) {
			// A copy of the entry's timestamp, so truncating it to midnight leaves the entry's own.
			Date dt = new Date(DashboardActivity.dateState.weightRecords
					.get(DashboardActivity.dateState.lastWeightIndex).timestamp.getTime());
			dt.setHours(0);
			dt.setMinutes(0);
			dt.setSeconds(0);
			Date now = new Date();
			long t = (now.getTime() - dt.getTime()) / 1000 / 60;
			if (t > 24 * 60 || t < 0) {
				t = 24 * 60;
			}
			w = new BigDecimal(t / 1440.0 * w).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		// 理论上不可能出现负数，为了显示效果，把负数变为0
		if (w < 0) {
			w = 0;
		}
		// The text shown is the sum of the logged calories and the resting estimate, printed as a
		// double.
		double test = todayCal.calories;
		((TextView) findViewById(R.id.tv_trend_care_kcal))
				.setText(String.valueOf(test + w));
	}

	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		// Runs onResume's query again, so a refresh can close the screen if the selected day has
		// no records.
		onResume();
	}

	public void onAddClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this, AddWeightActivity.class)
				.addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivity(intent);
	}

	public void onSwitchChartTypeClick(View v) {
		loadTrend();
	}

	/**
	 * The four fixed ranges query and draw on the calling thread. The remaining case shows a
	 * progress dialog and hands loading to a CareStepsLoader thread.
	 */
	void loadTrend() {
		if (trendRange.equals("2w")) {
			int duration = 14;
			ArrayList<ActivityEntry> records = SyncFlow.dataManager
					.getActivitiesAround(userProfile, duration, new Date());
			showTrendChart(records);
		} else if (trendRange.equals("1m")) {
			int duration = 30;
			ArrayList<ActivityEntry> records = SyncFlow.dataManager
					.getActivitiesAround(userProfile, duration, new Date());
			showTrendChart(records);
		} else if (trendRange.equals("3m")) {
			int duration = 90;
			ArrayList<ActivityEntry> records = SyncFlow.dataManager
					.getActivitiesAround(userProfile, duration, new Date());
			showTrendChart(records);
		} else if (trendRange.equals("6m")) {
			int duration = 180;
			ArrayList<ActivityEntry> records = SyncFlow.dataManager
					.getActivitiesAround(userProfile, duration, new Date());
			showTrendChart(records);
		} else {
			settingsHelper.show(false);
			Thread th = new Thread(new CareStepsLoader(this));
			th.start();
		}
	}

	@SuppressLint("NewApi")
	public void onChartTrendClick(View view) {
		((TextView) findViewById(R.id.tv_trend_2w)).setBackground(null);
		((TextView) findViewById(R.id.tv_trend_1m)).setBackground(null);
		((TextView) findViewById(R.id.tv_trend_3m)).setBackground(null);
		((TextView) findViewById(R.id.tv_trend_6m)).setBackground(null);
		((TextView) findViewById(R.id.tv_trend_1y)).setBackground(null);
		// The clicked view's tag must be non-null; its text becomes the range. Tags that match
		// none of the four fixed ranges highlight the 1y tab.
		trendRange = view.getTag().toString();
		if (trendRange.equals("2w")) {
			((TextView) findViewById(R.id.tv_trend_2w)).setBackground(new BitmapDrawable(ImageUtility
					.loadBitmap(this, R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("1m")) {
			((TextView) findViewById(R.id.tv_trend_1m)).setBackground(new BitmapDrawable(ImageUtility
					.loadBitmap(this, R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("3m")) {
			((TextView) findViewById(R.id.tv_trend_3m)).setBackground(new BitmapDrawable(ImageUtility
					.loadBitmap(this, R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (trendRange.equals("6m")) {
			((TextView) findViewById(R.id.tv_trend_6m)).setBackground(new BitmapDrawable(ImageUtility
					.loadBitmap(this, R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else {
			((TextView) findViewById(R.id.tv_trend_1y)).setBackground(new BitmapDrawable(ImageUtility
					.loadBitmap(this, R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		}
		loadTrend();
	}

	void showTrendChart(ArrayList<ActivityEntry> records) {
		// An empty result still gets one point: the last dashboard weight record is added. That
		// dashboard list must therefore not be empty.
		if (records.size() == 0) {
			records.add(DashboardActivity.dateState.weightRecords
					.get(DashboardActivity.dateState.weightRecords.size() - 1));
		}

		float[] feed = new float[records.size()];
		ArrayList<Date> times = new ArrayList<Date>();
		timeLabels = new ArrayList<String>();
		dateLabels = new ArrayList<String>();
		stepTotals = new ArrayList<Long>();

		// consecutive records of the same day are summed into one point
		String lastDate = null;
		// Only records next to each other with the same compact day key merge. Days A, A, B with
		// 100, 50 and 30 steps give totals [150, 30] and one date label per day. Each label is
		// taken from the first record of its run.
		for (int i = 0; i < records.size(); i++) {
			if (i == 0) {
				dateLabels.add(AppConfig.dayFormat.format(records
						.get(i).timestamp));
				timeLabels.add(AppConfig.shortDateFormat
						.format(records.get(i).timestamp));
				lastDate = AppConfig.compactDateFormat.format(records
						.get(i).timestamp);
				stepTotals.add(Long.valueOf(records.get(i).steps));
			} else {
				if (!lastDate.equals(AppConfig.compactDateFormat.format(records
						.get(i).timestamp))) {
					dateLabels
							.add(AppConfig.dayFormat.format(records
									.get(i).timestamp));
					timeLabels.add(AppConfig.shortDateFormat
							.format(records.get(i).timestamp));
					stepTotals.add(Long.valueOf(records.get(i).steps));
				} else {
					stepTotals.set(stepTotals.size() - 1, stepTotals
							.get(stepTotals.size() - 1) + records.get(i).steps);
				}
				lastDate = AppConfig.compactDateFormat.format(records
						.get(i).timestamp);
			}
		}
		float[] yVals;
		yVals = new float[stepTotals.size()];
		int[] xVals = new int[stepTotals.size()];

		// maxY starts at the first total. minY starts at 0, so it only moves for negative totals.
		float maxY = stepTotals.get(0).longValue();
		float minY = 0;
		// yVals[i] reads stepTotals from the end, so element 0 lands at the last x index.
		for (int i = 0; i < stepTotals.size(); i++) {
			xVals[i] = i;
			yVals[i] = stepTotals.get(stepTotals.size() - i - 1);
			if (yVals[i] > maxY) {
				maxY = yVals[i];
			}
			if (yVals[i] < minY) {
				minY = yVals[i];
			}
		}

		maxY = maxY + 5 + maxY / 10;

		ArrayList<String> xVals1 = new ArrayList<String>();
		// X labels are just index strings; initChart turns off drawing of x labels.
		for (int i = 0; i < xVals.length; i++) {
			xVals1.add((i) + "");
		}

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		for (int i = 0; i < yVals.length; i++) {
			yVals1.add(new Entry(yVals[i], i));
		}

		LineDataSet set1;
		set1 = new LineDataSet(yVals1, "DataSet 1");

		set1.setLineWidth(1.5f);
		set1.setCircleSize(4f);
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setColor(Color.parseColor("#53bde5"));
		LineData data;
		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		data = new LineData(xVals1, dataSets);

		// set data
		lineChart.animateX(1200);
		// The data is passed to the chart on the UI thread, because the 1y path reaches this
		// method from the loader thread.
		runOnUiThread(new CareStepsChartUpdater(this, data));
		lineChart.invalidate();

		if (dateLabels != null) {
			// The newest day's dayFormat text is parsed back with Date(String). That constructor
			// throws IllegalArgumentException if the text is not in a form it accepts.
			loadDay(new Date(dateLabels.get(0)));
		}
		((TextView) findViewById(R.id.tv_trend_care_date))
				.setText("" + dateLabels.get(0));
		((TextView) findViewById(R.id.tv_trend_care_steps))
				.setText("" + String.valueOf(stepTotals.get(0)));

		if (settingsHelper.isShowing()) {
			settingsHelper.dismiss();
		}
	}

	/**
	 * Placeholder for when no entry is selected: a relative caption (today, yesterday, the day
	 * before) or the formatted date, and a step count of 0.
	 */
	public void showDefaultData() {
		float[] yVals;

		int[] xVals;

		yVals = new float[] { 0 };
		xVals = new int[] { Color.parseColor("#53bde5") };
		Calendar tt = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		tt.setTime(DashboardActivity.selectedDate);
		now.setTime(new Date());
		if (tt.get(Calendar.YEAR) == now.get(Calendar.YEAR) && tt.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			((TextView) findViewById(R.id.tv_trend_care_date))
					.setText(R.string.string_dashboard_date_item_today);
		} else {
			now.add(Calendar.DAY_OF_YEAR, -1);
			if (tt.get(Calendar.YEAR) == now.get(Calendar.YEAR) && tt.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				((TextView) findViewById(R.id.tv_trend_care_date))
						.setText(R.string.string_dashboard_date_item_yesterday);
			} else {
				now.add(Calendar.DAY_OF_YEAR, -1);
				if (tt.get(Calendar.YEAR) == now.get(Calendar.YEAR) && tt.get(Calendar.DAY_OF_YEAR) == now
						.get(Calendar.DAY_OF_YEAR)) {
					((TextView) findViewById(R.id.tv_trend_care_date))
							.setText(R.string.string_dashboard_date_item_before_yesterday);
				} else {
					((TextView) findViewById(R.id.tv_trend_care_date))
							.setText(AppConfig.dayFormat
									.format(DashboardActivity.selectedDate));
				}
			}
		}

		((TextView) findViewById(R.id.tv_trend_care_steps)).setText("0");
	}

	/**
	 * Resting estimate for today from the profile's own weight, with no logged calories added.
	 */
	public void showCalories() {
		CaloriesData todayCal = new CaloriesData();
		todayCal.calories = 0;
		int age = FitUtils.calculateAge(userProfile.birthday);
		float weight = userProfile.weight;
		float height = userProfile.height;
		double w = 0.0;
		if (userProfile.gender == UserGender.male) {
			w = 13.7 * weight + 5.0 * height - age * 6.8 + 66.0;
		} else {
			w = 9.6 * weight + 1.8 * height - age * 4.7 + 655.0;
		}

		BigDecimal b = new BigDecimal(w);
		w = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		Date dt = new Date();
		Date now = new Date();

		// Both dates are taken now, so the test fails only if midnight passes between the two
		// calls; then the full-day value is kept.
		if (AppConfig.isoDateFormat.format(dt).equalsIgnoreCase(
				AppConfig.isoDateFormat.format(now))) {
			dt.setHours(0);
			dt.setMinutes(0);
			dt.setSeconds(0);
			long t = (now.getTime() - dt.getTime()) / 1000 / 60;
			if (t > 24 * 60 || t < 0) {
				t = 24 * 60;
			}
			// Female example: weight 55, height 160, age 40 gives 528 + 288 - 188 + 655 = 1283.0.
			// At 12:00, t = 720, so the shown value is 641.5.
			w = new BigDecimal(t / 1440.0 * w).setScale(1,
					BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		// 理论上不可能出现负数，为了显示效果，把负数变为0
		if (w < 0) {
			w = 0;
		}
		todayCal.calories += w;

		((TextView) findViewById(R.id.tv_trend_care_kcal))
				.setText(String.valueOf(todayCal.calories));
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		((TextView) findViewById(R.id.tv_trend_care_date))
				.setText("" + dateLabels.get(dateLabels.size() - 1
						- e.getXIndex()));
		((TextView) findViewById(R.id.tv_trend_care_steps))
				.setText("" + String.valueOf(stepTotals.get(stepTotals.size()
						- 1 - e.getXIndex())));
		loadDay(new Date(dateLabels.get(dateLabels.size() - 1 - e.getXIndex())));
	}

	@Override
	public void onNothingSelected() {

	}

}
