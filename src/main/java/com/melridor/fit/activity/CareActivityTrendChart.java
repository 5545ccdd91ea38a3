/*
 * Shows one day's activity for the current member: totals for steps, distance, calories and goal
 * progress, plus a bar chart of steps per hour. The day comes from DashboardActivity's shared
 * dateState, whose lastWeightIndex picks a record in weightRecords. onResume loads that day's
 * entries into the static records list, then fills the title, summary, chart and arrows, or closes
 * the screen when the day has none. With an index of -1 it shows zeros and only the resting
 * calories for DashboardActivity.selectedDate. Arrow taps and horizontal swipes move the shared
 * index by one day and start a slide animation.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.StepsRecord;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.CaloriesData;
import com.melridor.fit.ui.data.DistanceData;
import com.melridor.fit.ui.data.StepsData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class CareActivityTrendChart extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {

	/**
	 * Set in onCreate from SyncFlow; its weight, height, birthday and gender feed the
	 * resting-calorie estimate.
	 */
	private MemberProfile userProfile = null;
	private BarChart chart;
	/**
	 * The block that slides out when the user moves to another day.
	 */
	LinearLayout dataContainer;
	/**
	 * Static, so it is shared by every instance; onResume fills it with the selected day's
	 * entries, and loadChartData and updateSummary read it afterwards.
	 */
	private static ArrayList<ActivityEntry> records = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.careactivitytrendchart);
		
		// Builds a one-entry map holding the member's gid and passes it, under the key
		// activity_log, to the call below.
		HashMap<String, String> params = new HashMap<String, String>();
        params.put("gid", UserProfileStore.getGid(this));
		com.umeng.a.b_2.a(this, "activity_log", params);
		
		userProfile = SyncFlow.getCurrentMember();
		dataContainer = (LinearLayout) findViewById(R.id.alldata);
		chart = (BarChart) findViewById(R.id.careactivitychart1);
		
		setupChart();
	}

	/**
	 * Runs from both onCreate and onResume, so each resume resets the chart's look before new data
	 * is set.
	 */
	private void setupChart() {
		chart.setDrawYValues(false);
        chart.setDescription("");
        chart.set3DEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawBarShadow(false);
        chart.setDrawVerticalGrid(false);
        chart.setDrawHorizontalGrid(false);
        chart.setDrawGridBackground(false);
        
        XLabels xLabels = chart.getXLabels();
        xLabels.setPosition(XLabels.XLabelPosition.BOTTOM);
        xLabels.setCenterXLabelText(true);
        xLabels.setAdjustXLabels(true);
        xLabels.setAvoidFirstLastClipping(true);
        xLabels.setSpaceBetweenLabels(9);
        
        // Bar values are drawn with grouping separators and no decimals, so 12345 steps shows as
        // 12,345.
        DecimalFormat labelformat = new DecimalFormat("###,###");
        chart.setValueFormatter(labelformat);
        chart.setValueTextSize(8);
        
        chart.setHighlightEnabled(false);
        chart.setDrawYLabels(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setPinchZoom(false);
        chart.setDragScaleEnabled(false);
        chart.setDrawLegend(false);
        // This overrides the false set at the top of the method, so each bar shows its value while
        // the Y-axis labels stay hidden.
        chart.setDrawYValues(true);
        
        chart.invalidate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setupChart();
		
		// With lastWeightIndex -1 the title comes from DashboardActivity.selectedDate and only the
		// empty summary is shown; no records are loaded.
		if (DashboardActivity.dateState.lastWeightIndex == -1) { 
			Calendar check = Calendar.getInstance();
			Calendar now = Calendar.getInstance();
			check.setTime(DashboardActivity.selectedDate);
			now.setTime(new Date());
			// The year and the day of year are compared.
			if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) { 
				((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_today);
			} else { 
				// Calendar.add rolls DAY_OF_YEAR back into the previous year when needed, so on
				// January 1 a December 31 date still counts as yesterday.
				now.add(Calendar.DAY_OF_YEAR, -1);            
				if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
					((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_yesterday);
				} else { 
					now.add(Calendar.DAY_OF_YEAR, -1);                
					if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
						((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_before_yesterday);
					} else {
						((TextView) findViewById(R.id.tv_item_date_title)).setText(AppConfig.dayFormat.format(DashboardActivity.selectedDate));
					}
				}
			}
			
			// refresh has an empty body, so in this branch only the title and showEmptySummary
			// change the screen.
			refresh();
			showEmptySummary();
			
		} else {
			// The day is built from the timestamp of the weight record that the shared index
			// selects.
			Long time = DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp.getTime();
			Date sDate = new Date(time);            
			// The hours, minutes and seconds are cleared on a new Date, so the timestamp held in
			// weightRecords keeps its time of day.
			sDate.setHours(0);
			sDate.setMinutes(0);
			sDate.setSeconds(0);
			// The query window runs 86,400,000 ms, one day, from the start of the selected day.
			Date eDate = new Date(sDate.getTime() + (24 * 60 * 60 * 1000));
			records = SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(), sDate, eDate);
			if (records != null && records.size() > 0) {
				updateDateTitle();
				updateSummary();
				loadChartData();
				updateArrows();
			} else {
				// A day with no activity entries closes this screen instead of showing an empty
				// chart.
				finish();
			}
		}
	}
	
	/**
	 * Bins the day's entries into 24 hourly step totals and sets them as a single bar data set on
	 * the chart.
	 */
	private void loadChartData() {
		int[] stepData = new int[24];

		for (int i = 0; i < records.size(); i++) {
			// The hour of each entry picks its bin, so an entry at 14:35 with 120 steps adds 120
			// to stepData[14]; several entries in one hour are summed.
			int hour = Integer.parseInt(new SimpleDateFormat("HH", Locale.getDefault()).format(records.get(i).timestamp));
			stepData[hour] += (int) records.get(i).steps;
		}
		
		float max24hour = stepData[0];
		for (int i = 1; i < stepData.length; i++) {
			if (max24hour < stepData[i])
				max24hour = stepData[i];
		}
		float maxYAxis = 5 + max24hour + (max24hour / 10f);
		int[] colors = new int[] { Color.parseColor("#59d100"), Color.parseColor("#53bde5") };
		String[] mDate = new String[] { "00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00",
				"08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
				"18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "23:00" };

		ArrayList<String> xVals = new ArrayList<String>();
		// The loop builds 25 x labels for the 24 bars; the modulo keeps the index inside mDate.
		for (int i = 0; i <= stepData.length; i++) {
			xVals.add(mDate[i % mDate.length]);
		}

		ArrayList<BarEntry> yVals2 = new ArrayList<BarEntry>();
		for (int i = 0; i < stepData.length; i++) {
			// The second argument is the x index, so bar i sits under the label for hour i.
			yVals2.add(new BarEntry(stepData[i], i));
		}

		BarDataSet set2 = new BarDataSet(yVals2, "");
		// The two colours are cycled across the entries, so neighbouring bars alternate between
		// them.
		set2.setColors(colors);
		set2.setBarSpacePercent(40f);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set2);
		BarData data = new BarData(xVals, dataSets);

		chart.setData(data);
		chart.invalidate();
		// Bars grow from the axis over 1.5 seconds each time data is loaded.
		chart.animateY(1500);
	}

	private void updateArrows() {
		// The right arrow is hidden on the last day in weightRecords and the left arrow on index 0.
		if (DashboardActivity.dateState.lastWeightIndex + 1 > DashboardActivity.dateState.weightRecords.size()-1) {
			((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);
		} else {
			((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.VISIBLE);
		}

		if (DashboardActivity.dateState.lastWeightIndex - 1 < 0) {
			((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.INVISIBLE);
		} else {
			((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Labels the selected record's day as today, yesterday or the day before yesterday, and
	 * otherwise shows the date in dayFormat; each step moves now back one calendar day before
	 * comparing year and day of year.
	 */
	private void updateDateTitle() {
		Calendar check = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		check.setTime(DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp);
		now.setTime(new Date());
		if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) { 
			((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_today);
		} else {
			now.add(Calendar.DAY_OF_YEAR, -1);            
			if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
				((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_yesterday);
			} else { 
				now.add(Calendar.DAY_OF_YEAR, -1);                
				if (check.get(Calendar.YEAR) == now.get(Calendar.YEAR) && check.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
					((TextView) findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_before_yesterday);
				} else {
					((TextView) findViewById(R.id.tv_item_date_title)).setText(AppConfig.dayFormat.format(DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp));
				}
			}
		}
	}

	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		// Rebuilds the whole screen by running the same path as returning to the activity.
		onResume();
	}

	public void refresh() { }

	/**
	 * Sums the day's steps, distance and activity calories, then works out goal progress and the
	 * resting calories and writes every figure to its TextView.
	 */
	private void updateSummary() {
		StepsData steps = new StepsData();
		DistanceData distance = new DistanceData();
		CaloriesData calories = new CaloriesData();

		steps.count = 0;
		distance.distance = 0;
		calories.calories = 0;

		if (records != null && records.size() > 0) {
			for (ActivityEntry entry : records) {
				steps.count += entry.steps;
				distance.distance += entry.distance;
				calories.calories += entry.calories;
			}
		}
		
		((TextView) findViewById(R.id.tv_item_care_step_int)).setText(String.valueOf(steps.count));
		
		// Distances under 1000 are shown in the small unit (metres or feet) and larger ones in
		// kilometres or miles, each cut, not rounded, to two decimals.
		if (distance.distance < 1000) {
			if (SyncFlow.unitSystem == UnitSystem.Metric) {
				// meters
				float tmpDistance = (float) new BigDecimal(Float.toString(distance.distance)).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
				((TextView) findViewById(R.id.tv_item_care_distance_int)).setText(String.valueOf(tmpDistance));
				((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText(R.string.string_layout_ids_meter);
			} else {
				// Metres to feet: 500 m gives 1640.42 ft. Going through Float.toString and
				// BigDecimal cuts the printed decimal value rather than the binary float.
				float tmpDistance = (float) new BigDecimal(Float.toString(distance.distance * 3.28084f)) .setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
				((TextView) findViewById(R.id.tv_item_care_distance_int)).setText(String.valueOf(tmpDistance));
				((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText(R.string.string_layout_ids_feet);
			}
		} else {
			if (SyncFlow.unitSystem == UnitSystem.Metric) { // Kilometers
				float tmpDistance = (float) new BigDecimal(Float.toString(distance.distance / 1000f)) .setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
				((TextView) findViewById(R.id.tv_item_care_distance_int)).setText(String.valueOf(tmpDistance));
				((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText(R.string.string_layout_ids_kilometer);
			} else { // Miles
				// 1534.7 m becomes 1.5347 km, then about 0.9536 miles, shown as 0.95.
				float tmpDistance = (float) new BigDecimal(Float.toString((distance.distance / 1000f) * 0.6213712f)).setScale(2,BigDecimal.ROUND_DOWN).doubleValue();
				((TextView) findViewById(R.id.tv_item_care_distance_int)).setText(String.valueOf(tmpDistance));
				((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText(R.string.string_layout_ids_mile);
			}
		}

		// Goal progress in percent; it stays 0 when no steps were taken.
		double pc = 0;
		// Default goal of 10000 steps, used when no stored steps record matches the selected day.
		StepsRecord tmpRecord = new StepsRecord();
		tmpRecord.steps = 10000;
		tmpRecord.memberId = SyncFlow.getCurrentMemberId();
		tmpRecord.modifyState = EditAction.modify;
		tmpRecord.timeStamp = new Date();
		tmpRecord.date = AppConfig.isoDateFormat.format(new Date());

		// This local list hides the static records field for the rest of the method.
		ArrayList<StepsRecord> records = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());

		if (records != null && records.size() != 0) {
			for (int i = records.size() - 1; i >= 0; i--) {
				// Searching from the end means the last stored record whose ISO date equals the
				// selected day's supplies the goal.
				if (records.get(i).date.equalsIgnoreCase(AppConfig.isoDateFormat.format(DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp))) {
					tmpRecord = records.get(i);
					break;
				}
			}
		}

		// 4321 steps against a 10000 goal gives 43.21; US symbols keep the decimal point parseable
		// in any locale. A goal of 0 with any steps falls to the 100% branch.
		if (steps.count != 0 && steps.count < tmpRecord.steps) {
			// Less than 100%
			pc = Double.parseDouble(new DecimalFormat("##.00", DecimalFormatSymbols.getInstance(Locale.US)).format((double) steps.count / (double) tmpRecord.steps * 100d));
		} else if (steps.count != 0 && steps.count >= tmpRecord.steps) {
			// 100% or over
			pc = 100;
		}

		float weight = userProfile.weight;
		// The selected day as a number from compactDateFormat, compared with each weight record's
		// day below; it is today when no record is selected.
		long date = Long.valueOf(AppConfig.compactDateFormat.format(new Date()));
		if (DashboardActivity.dateState.lastWeightIndex > -1) {
			date = Long.valueOf(AppConfig.compactDateFormat.format(DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp));
		}

		WeightRecord w;
		if (DashboardActivity.dateState.steps.size() != 0) {
			// From the end of steps, the first record on or before the selected date
			// supplies the weight; with none, the profile weight stays.
			for (int i = DashboardActivity.dateState.steps.size() - 1; i > -1; i--) {
				w = DashboardActivity.dateState.steps.get(i);
				if (Long.valueOf(AppConfig.compactDateFormat.format(w.timestamp)) == date) {
					weight = w.weight;
					break;
				} else if (Long.valueOf(AppConfig.compactDateFormat.format(w.timestamp)) < date) {
					weight = w.weight;
					break;
				}
			}
		}

		// Take Resting Calories
		int age = FitUtils.calculateAge(userProfile.birthday);
		float height = userProfile.height;

		double restingCalories;
		if (userProfile.gender == UserGender.male) {
			// Example for a male at height 175, weight 70 and age 30: 875 + 959 − 204 + 66 = 1696
			// per full day.
			restingCalories = (height * 5.0) + (13.7 * weight) - (6.8 * age) + 66;
		} else {
			restingCalories = (height * 1.8) + (9.6 * weight) - (4.7 * age) + 655;
		}

		// The full-day figure is rounded half up to one decimal before it is scaled.
		double restingCaloriesInDay = new BigDecimal(restingCalories).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
		if (DashboardActivity.dateState.lastWeightIndex >= 0) {
			// for 12am to now
			Date dd = new Date(DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp.getTime());
			// A copy, so the Date held in weightRecords keeps its time.
			dd.setHours(0);
			dd.setMinutes(0);
			dd.setSeconds(0);

			// Minutes from the start of the selected day until now.
			long r = (new Date().getTime() - dd.getTime()) / 1000 / 60;

			// A past day gives more than 1440 minutes and a future day a negative count; both are
			// treated as a full day.
			if (r > 1440 || r < 0)
				r = 1440;
			// The day's resting calories are scaled by the share of the day that has passed: at
			// 06:00, r is 360, so 1696 becomes 424.0.
			restingCaloriesInDay = new BigDecimal((restingCaloriesInDay * ((double) r / (double) 1440))).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		if (restingCaloriesInDay < 0)
			restingCaloriesInDay = 0;

		((TextView) findViewById(R.id.tv_item_care_soprt_target)).setText(AppConfig.oneDecimalFormat.format(pc));
		((TextView) findViewById(R.id.tv_item_total_kcal)).setText(String.valueOf((int) (calories.calories + restingCaloriesInDay)));
		((TextView) findViewById(R.id.tv_item_walk_kcal)).setText(String.valueOf(calories.calories));
		((TextView) findViewById(R.id.tv_item_body_kcal)).setText(String.valueOf((int) restingCaloriesInDay));
	}

	/**
	 * Fills the summary for a day with no loaded entries: every activity figure is zero and only
	 * resting calories are shown, prorated when selectedDate is today and counted for the full day
	 * otherwise.
	 */
	private void showEmptySummary() {
		CaloriesData calories = new CaloriesData();

		calories.calories = 0;

		// Take Resting Calories
		int age = FitUtils.calculateAge(userProfile.birthday);
		float height = userProfile.height;

		double restingCalories;
		if (userProfile.gender == UserGender.male) {
			restingCalories = (13.7 * userProfile.weight) + (5.0 * height) - (6.8 * age) + 66;
		} else {
			restingCalories = (9.6 * userProfile.weight) + (1.8 * height) - (4.7 * age) + 655;
		}

		double restingCaloriesInDay = new BigDecimal(restingCalories).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

		// A copy, so clearing its time below leaves DashboardActivity.selectedDate unchanged.
		Date d = new Date(DashboardActivity.selectedDate.getTime());
		Date today = new Date();

		// Apply the info if it is today
		if (AppConfig.isoDateFormat.format(d).equalsIgnoreCase(AppConfig.isoDateFormat.format(today))) {
			// for 12am to now
			d.setHours(0);
			d.setMinutes(0);
			d.setSeconds(0);

			// Same proration as in updateSummary, but this branch runs only when selectedDate is
			// today.
			long r = (today.getTime() - d.getTime()) / 1000 / 60;
			if (r > 1440 || r < 0)
				r = 1440;
			restingCaloriesInDay = new BigDecimal((restingCaloriesInDay * ((double) r / (double) 1440))).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		if (restingCaloriesInDay < 0)
			restingCaloriesInDay = 0;

		// The total shown below is the resting figure alone, since activity calories start at
		// zero.
		calories.calories += restingCaloriesInDay;
		((TextView) findViewById(R.id.tv_item_care_step_int)).setText("0");

		if (SyncFlow.unitSystem == UnitSystem.Metric) { // Meters
			((TextView) findViewById(R.id.tv_item_care_distance_int)).setText("0");
			((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText( R.string.string_layout_ids_meter);
		} else { // Feet
			((TextView) findViewById(R.id.tv_item_care_distance_int)).setText("0");
			((TextView) findViewById(R.id.tv_item_care_distance_unit)).setText( R.string.string_layout_ids_feet);
		}
		((TextView) findViewById(R.id.tv_item_care_soprt_target)).setText("0");
		((TextView) findViewById(R.id.tv_item_total_kcal)).setText(String.valueOf(calories.calories));
		((TextView) findViewById(R.id.tv_item_walk_kcal)).setText("0");
		((TextView) findViewById(R.id.tv_item_body_kcal)).setText(String.valueOf((int) restingCaloriesInDay));
	}

	/**
	 * Required by the seek bar listener interface; seek bar changes are not handled.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	public void onDetailStepsClick(View v) {
		// SINGLE_TOP reuses the detail screen when it is already at the top of the stack instead
		// of stacking a second copy.
		Intent i = new Intent().setClass(this,CareDetailStepsChartActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}

	/**
	 * Moves the shared index one day later; at the last record the index is clamped back and no
	 * animation runs, so nothing changes on screen.
	 */
	public void onActivityTomorrowClick(View v) {
		DashboardActivity.dateState.lastWeightIndex += 1;
		if (DashboardActivity.dateState.lastWeightIndex > DashboardActivity.dateState.weightRecords.size() - 1) {
			DashboardActivity.dateState.lastWeightIndex = DashboardActivity.dateState.weightRecords.size() - 1;
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
			// The index is already changed when the slide-out starts, so the listener sees the new
			// day.
			animation.setAnimationListener(new CareChartSlideRightListener(this));
			dataContainer.startAnimation(animation);
		}
	}

	/**
	 * Moves the shared index one day earlier, clamped at 0; the slide-out runs only when the index
	 * actually moved.
	 */
	public void onActivityYesterdayClick(View v) {
		DashboardActivity.dateState.lastWeightIndex -= 1;
		if (DashboardActivity.dateState.lastWeightIndex < 0) {
			DashboardActivity.dateState.lastWeightIndex = 0;
		} else {
			Animation animation = AnimationUtils.loadAnimation(this,R.anim.slide_out_right);
			animation.setAnimationListener(new CareChartSlideLeftListener(this));
			dataContainer.startAnimation(animation);
		}
	}

	// Swipe
	private float downX2, downY2, upX2, upY2;
	/**
	 * Swipe state is recorded between ACTION_DOWN and ACTION_UP of a single gesture.
	 */
	private float deltaX, deltaY, swipeThreshold;
	private boolean swiped = false;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		// **** For Swipe ****
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The minimum swipe length is a tenth of the screen width, such as 108 px on a 1080 px
		// wide screen.
		swipeThreshold = metrics.widthPixels / 10f;
		// Reset for every event, so only the ACTION_UP that completes a swipe is consumed.
		swiped = false;

		// get the touch location
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			downX2 = event.getX();
			downY2 = event.getY();
			break;
		case MotionEvent.ACTION_UP:

			upX2 = event.getX();
			upY2 = event.getY();

			deltaX = Math.abs(upX2 - downX2);
			deltaY = Math.abs(upY2 - downY2);
			// The move must be more horizontal than vertical and at least the threshold long;
			// otherwise it is passed on as an ordinary touch.
			if (deltaX > deltaY && deltaX >= swipeThreshold) {

				// A leftward swipe moves to the next day and a rightward one to the previous day,
				// matching the arrow buttons.
				if (downX2 > upX2) {
					onActivityTomorrowClick(null);
				} else {
					onActivityYesterdayClick(null);
				}

				swiped = true;
			}
			break;
		}

		if (!swiped) {
			// don't return false here or else none of the other
			// dispatchTouchEvent's will be called and no swipe behavior will
			// occur
			return super.dispatchTouchEvent(event);
		}
		// return true to consume the swipe so no onClick is triggered
		return true;
	}
}
