/*
 * Shows one night's sleep for the day selected in DashboardActivity.dateState. onResume turns the
 * selected entry into a 24-hour window ending at 21:00:01 that day and loads the current member's
 * sleep records and activity entries for it. loadSleepSegments then makes one segment per record,
 * writes the minute totals to the text views and draws the segments with renderSleepBitmap. With
 * no day selected, showEmptyState shows zeros, and a day without records closes the screen. The
 * arrow handlers and horizontal swipes move the shared lastTimeIndex one step and start a slide
 * animation on allDataLayout.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.UserProfileStore;
import com.umeng.a.b_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CareSleepChart extends BaseActivity {
	
	/**
	 * loadSleepSegments reads index 0 and the last entry, so it is only called when this list is
	 * non-empty.
	 */
	private ArrayList<SleepRecord> sleepRecords;
	/**
	 * Activity entries from the same window, or an empty list when lastWeightIndex is -1. They are
	 * used only to move sleep and segment start times back to a nearby earlier entry.
	 */
	private ArrayList<ActivityEntry> dataPoints;
	/**
	 * Holds one segment per sleep record in the same order, so index i of both lists refers to the
	 * same record.
	 */
	private ArrayList<SleepChartSegment> sleepSegments;
	LinearLayout allDataLayout;
	/**
	 * Touch coordinates from the latest ACTION_DOWN and ACTION_UP, kept as fields because the two
	 * events arrive in separate dispatchTouchEvent calls.
	 */
	private float x1 = 0f;
	private float y1 = 0f;
	private float x2 = 0f;
	private float y2 = 0f;
	private float distx = 0f;
	private float disty = 0f;
	private float finalDistance = 0f;
	private boolean isSwipe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.caresleepchart);
		HashMap<String, String> sleepinfo = new HashMap<String, String>();
		sleepinfo.put("gid", UserProfileStore.getGid(this));
		b_2.a(this, "sleep_quality", sleepinfo);
		allDataLayout = (LinearLayout)findViewById(R.id.alldata);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An index of -1 means no day is selected, so zeros are shown and the method returns
		// before timeEntries is indexed.
		if(DashboardActivity.dateState.lastTimeIndex == -1){
			showEmptyState();
			updateArrowVisibility();
			return;
		}
		// For a selected entry stamped 08:15 on the 10th, startDate becomes 21:00:01 on the 10th
		// in local time and endDate 21:00:01 on the 9th; endDate is passed first as the lower
		// bound.
		long start = DashboardActivity.dateState.timeEntries.get(
				DashboardActivity.dateState.lastTimeIndex).timestamp.getTime();
		Date startDate = new Date(start);
		startDate.setHours(21);
		startDate.setMinutes(0);
		startDate.setSeconds(1);
		Date endDate = new Date(startDate.getTime() - 86400000);
		sleepRecords = SyncFlow.dataManager.getSleepBetween(SyncFlow.getCurrentMemberId(), endDate, startDate);
		if(DashboardActivity.dateState.lastWeightIndex == -1){
			dataPoints = new ArrayList<ActivityEntry>();
		}else{
			dataPoints = SyncFlow.dataManager.getActivitiesBetweenDesc(SyncFlow.getCurrentMemberId(), endDate, startDate);
		}
		
		// A day with no sleep records closes this screen instead of showing zeros.
		if(sleepRecords != null && sleepRecords.size() > 0){
			updateDateTitle();
			loadSleepSegments();
			updateArrowVisibility();
		}else{
			finish();
		}
	}
	
	/**
	 * The right arrow is hidden on the last entry of timeEntries and the left arrow on the first.
	 */
	private void updateArrowVisibility() {
		// In the empty state, where lastTimeIndex is -1, the left arrow is hidden and the right
		// one shows whenever timeEntries is non-empty.
		if (DashboardActivity.dateState.lastTimeIndex + 1 > DashboardActivity.dateState.timeEntries
				.size()-1) {
			((ImageView) this.findViewById(R.id.iv_item_date_arrow_right))
					.setVisibility(View.INVISIBLE);
		} else {
			((ImageView) this.findViewById(R.id.iv_item_date_arrow_right))
					.setVisibility(View.VISIBLE);
		}
		if (DashboardActivity.dateState.lastTimeIndex - 1 < 0) {
			((ImageView) this.findViewById(R.id.iv_item_date_arrow_left))
					.setVisibility(View.INVISIBLE);
		} else {
			((ImageView) this.findViewById(R.id.iv_item_date_arrow_left))
					.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateDateTitle() {
		Calendar selectedDay = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		selectedDay
				.setTime(DashboardActivity.dateState.timeEntries
						.get(DashboardActivity.dateState.lastTimeIndex).timestamp);
		today.setTime(new Date());
		if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
				.get(Calendar.DAY_OF_YEAR)) {
			((TextView) this.findViewById(R.id.tv_item_date_title))
					.setText(R.string.string_dashboard_date_item_today);
		} else {
			// today is moved back in place, so this check is for yesterday and the next one for
			// the day before. Calendar.add also rolls the year, so 31 December still matches when
			// today is 1 January.
			today.add(Calendar.DAY_OF_YEAR, -1);
			if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
					.get(Calendar.DAY_OF_YEAR)) {
				((TextView) this.findViewById(R.id.tv_item_date_title))
						.setText(R.string.string_dashboard_date_item_yesterday);
			} else {
				today.add(Calendar.DAY_OF_YEAR, -1);
				if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
						.get(Calendar.DAY_OF_YEAR)) {
					((TextView) this
							.findViewById(R.id.tv_item_date_title))
							.setText(R.string.string_dashboard_date_item_before_yesterday);
				} else {
					((TextView) this.findViewById(R.id.tv_item_date_title))
							.setText(AppConfig.dayFormat
									.format(DashboardActivity.dateState.timeEntries
											.get(DashboardActivity.dateState.lastTimeIndex).timestamp));
				}
			}
		}
	}

	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		// Re-runs the whole reload, including finish() when the day has no sleep records.
		onResume();
	}

	private void loadSleepSegments() {
		
		sleepSegments = new ArrayList<SleepChartSegment>();

		// build segments from activity records
		long previousEnd = 0;
		boolean fallaseal= true;

		// The sleep start begins at the first record and moves back to the first activity entry,
		// in dataPoints order, that lies at most ten minutes before it.
		Date sleepstartTime = sleepRecords.get(0).timestamp;
		for(ActivityEntry er : dataPoints){
			if(er.timestamp.getTime() < sleepstartTime.getTime() && 
					(sleepstartTime.getTime() - er.timestamp.getTime()) <= 10 * 60 * 1000){
				sleepstartTime = er.timestamp;
				fallaseal = false;
				break;
			}
		}
		
		// Without such an entry, and when the records span more than ten minutes, the start is set
		// ten minutes before the first record; otherwise it keeps the first record's time.
		if(fallaseal && (sleepRecords.get(sleepRecords.size() - 1).timestamp.getTime() -
				sleepRecords.get(0).timestamp.getTime()) > 10 * 60 * 1000){
			sleepstartTime = new Date(sleepRecords.get(0).timestamp.getTime() - 10*60*1000);
		}
		
		for (SleepRecord er : sleepRecords) {
			// after a gap of more than ten minutes the segment starts at the
			// nearest earlier activity entry, or ten minutes before the record
			if(er.timestamp.getTime() - previousEnd > 10 * 60 * 1000){
				// previousEnd starts at 0, so the first record always takes this branch. Records
				// that follow within ten minutes chain directly from the previous record's time.
				previousEnd = er.timestamp.getTime() - 10 * 60 * 1000;	
				for(ActivityEntry e : dataPoints){
					if(e.timestamp.getTime() < er.timestamp.getTime() && 
							(er.timestamp.getTime() - e.timestamp.getTime()) <= 10 * 60 * 1000){
						previousEnd = e.timestamp.getTime();
						break;
					}
				}
			}

			SleepChartSegment segment = new SleepChartSegment(this);
			// Durations stay in milliseconds and are rounded down to a multiple of 60 ms: 601234 /
			// 60 = 10020, and 10020 × 60 = 601200.
			segment.duration = (int)((er.timestamp.getTime() - previousEnd) / 60) * 60;
			segment.count = er.score;
			sleepSegments.add(segment);
			previousEnd = er.timestamp.getTime();
		}

		// calculate totals
		long durationTotal = 0, deepTotal = 0, lightTotal = 0;
		for (SleepChartSegment s : sleepSegments) {
			durationTotal += s.duration;
			if (s.count <= 1) {
				deepTotal += s.duration;
			} else {
				lightTotal += s.duration;
			}
		}
		// deep holds all segment minutes, light holds the minutes of segments scored 1 or less,
		// and sleep is their difference, the minutes of higher scores. The views then show deep as
		// total sleep, sleep as light sleep and light as deep sleep, each split into hours and
		// minutes. For example, 5,400,000 ms in total with 1,800,000 ms at low scores gives 90, 30
		// and 60.
		int deep = (int)(durationTotal / 1000 / 60);
		int light = (int)(deepTotal / 1000 / 60);
		int sleep = Math.abs(deep - light);
		
		// Positions are minutes after sleepstartTime: a record 30 minutes after it with a 600,000
		// ms duration gets endTime 30 and startTime 20. The centre time shown below is the
		// midpoint between sleepstartTime and the last record, so 23:00 and 07:00 give 03:00.
		for(int i = 0; i < sleepRecords.size(); i++){
			long sleepperiod = sleepRecords.get(i).timestamp.getTime() - sleepstartTime.getTime();
			sleepSegments.get(i).endTime = sleepperiod / (1000 * 60);
			sleepSegments.get(i).startTime = (sleepperiod - sleepSegments.get(i).duration) / (1000 * 60);
		}
		
		//往textview设置内容
		if(sleepRecords.size() > 0){
			((TextView)this.findViewById(R.id.tv_item_care_sleep_hour)).setText(String.valueOf(deep/60));
			((TextView)this.findViewById(R.id.tv_item_care_sleep_minute)).setText(String.valueOf(deep%60));
			((TextView)this.findViewById(R.id.tv_item_care_sleep_start_time)).setText(AppConfig.timeFormat.format(sleepstartTime.getTime()));
			((TextView)this.findViewById(R.id.tv_item_care_sleep_center_time))
							.setText(AppConfig.timeFormat
									.format((sleepRecords.get(
											sleepRecords.size() - 1).timestamp
											.getTime() - sleepstartTime.getTime())
											/ 2 + sleepstartTime.getTime()));
			((TextView)this.findViewById(R.id.tv_item_care_sleep_end_time)).setText(AppConfig.timeFormat.format(sleepRecords.get(
					sleepRecords.size()-1).timestamp.getTime()));
			((TextView)this.findViewById(R.id.tv_item_care_light_sleep_hour)).setText(String.valueOf(sleep/60));
			((TextView)this.findViewById(R.id.tv_item_care_light_sleep_minute)).setText(String.valueOf(sleep%60));
			((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_hour)).setText(String.valueOf(light/60));
			((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_minute)).setText(String.valueOf(light%60));
		}else{
			((TextView)this.findViewById(R.id.tv_item_care_sleep_hour)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_sleep_minute)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_sleep_start_time)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_sleep_center_time)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_sleep_end_time)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_hour)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_minute)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_light_sleep_hour)).setText("0");
			((TextView)this.findViewById(R.id.tv_item_care_light_sleep_minute)).setText("0");
		}
		// renderSleepBitmap rescales the segments' start and end times in place while drawing
		// them.
		Drawable s = new BitmapDrawable(getResources(), renderSleepBitmap(sleepSegments));
		((ImageView)this.findViewById(R.id.img_sleepstatus)).setImageDrawable(s);
	}
	
	
	
	private Bitmap renderSleepBitmap(ArrayList<SleepChartSegment> segments){
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		Bitmap bitmap;
		// A single segment becomes a 10x300 bitmap filled with one colour chosen by its score, and
		// its times are not used.
		if(segments.size() == 1){
			bitmap = Bitmap.createBitmap(10, 300, Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			if(segments.get(0).count <= 1){
				paint.setColor(getResources().getColor(R.color.sleepOrange));
			}else{
				paint.setColor(getResources().getColor(R.color.sleepYellow));
			}
			canvas.drawPaint(paint);
		}else{
			// Otherwise the chart uses one pixel per minute, from the first start to the last end.
			// A zero span is raised to 1 because Bitmap.createBitmap rejects a zero width.
			int width = (int)(segments.get(segments.size() - 1).endTime - segments.get(0).startTime);
			if(width == 0)
				width = 1;
			// stretch the chart so it is at least as wide as the screen
			if(width < size.x){
				// Each minute is widened by an integer factor: a 480-minute chart on a 1080-pixel
				// screen gets 1080 / 480 + 1 = 3, which gives 1440 pixels.
				int everywidth = size.x / width + 1;
				for(SleepChartSegment s : segments){
					s.startTime = s.startTime * everywidth;
					s.endTime = s.endTime * everywidth;
				}
				width = width * everywidth;
			}
			segments.get(segments.size() - 1).endTime = width;
			//Bitmap上下颠倒需要特殊处理
			Bitmap temp = Bitmap.createBitmap(width, 300, Config.RGB_565);
			Canvas canvas = new Canvas(temp);
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.sleepBlue));
			// Blue fills the background. Each bar is drawn from y = 0 to score × 60 pixels, so a
			// score of 5 reaches the full 300-pixel height.
			canvas.drawPaint(paint);
			if(segments != null){
				for(SleepChartSegment s : segments){
					if(s.count <= 1){
						paint.setColor(getResources().getColor(R.color.sleepOrange));
					}else{
						paint.setColor(getResources().getColor(R.color.sleepYellow));
					}
					canvas.drawRect(s.startTime, 0, s.endTime, s.count * 60, paint);
				}
			}
			Matrix matrix=new Matrix();
			// Mirroring about the x-axis makes the bars rise from the bottom edge.
			matrix.postScale(1f, -1f);
			bitmap=Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, false);
		}
		
		return bitmap;
	}
	
	/**
	 * FLAG_ACTIVITY_SINGLE_TOP reuses the detail activity if it is already on top instead of
	 * stacking a new one.
	 */
	public void onDetailSleepClick(View v){
		startActivity(new Intent()
		.setClass(this, CareDetailSleepChart.class)
		.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
	
	/**
	 * Uses DashboardActivity.selectedDate because no timeEntries index is selected.
	 */
	private void showEmptyState() {
		// These are the same labels as in updateDateTitle, taken from selectedDate. The figures
		// are set to 0, and img_sleepstatus keeps whatever it showed before.
		Calendar selectedDay = Calendar.getInstance();
		Calendar today = Calendar.getInstance();
		selectedDay.setTime(DashboardActivity.selectedDate);
		today.setTime(new Date());
		if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
				.get(Calendar.DAY_OF_YEAR)) {
			((TextView) this.findViewById(R.id.tv_item_date_title))
					.setText(R.string.string_dashboard_date_item_today);
		} else {
			today.add(Calendar.DAY_OF_YEAR, -1);
			if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
					.get(Calendar.DAY_OF_YEAR)) {
				((TextView) this.findViewById(R.id.tv_item_date_title))
						.setText(R.string.string_dashboard_date_item_yesterday);
			} else {
				today.add(Calendar.DAY_OF_YEAR, -1);
				if (selectedDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectedDay.get(Calendar.DAY_OF_YEAR) == today
						.get(Calendar.DAY_OF_YEAR)) {
					((TextView) this
							.findViewById(R.id.tv_item_date_title))
							.setText(R.string.string_dashboard_date_item_before_yesterday);
				} else {
					((TextView) this.findViewById(R.id.tv_item_date_title))
							.setText(AppConfig.dayFormat
									.format(DashboardActivity.selectedDate));
				}
			}
		}
		
		((TextView)this.findViewById(R.id.tv_item_care_sleep_hour)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_sleep_minute)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_sleep_start_time)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_sleep_center_time)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_sleep_end_time)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_hour)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_deep_sleep_minute)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_light_sleep_hour)).setText("0");
		((TextView)this.findViewById(R.id.tv_item_care_light_sleep_minute)).setText("0");
	}
	
	public void onSleepTomorrowClick(View v) {
		// lastTimeIndex lives in DashboardActivity.dateState, so the change is shared there.
		// Stepping past the last entry clamps back without animating: index 4 in a 5-entry list
		// stays 4.
		DashboardActivity.dateState.lastTimeIndex += 1;
		if (DashboardActivity.dateState.lastTimeIndex > DashboardActivity.dateState.timeEntries.size() - 1) {
			DashboardActivity.dateState.lastTimeIndex = DashboardActivity.dateState.timeEntries.size() - 1;
		} else {
			Animation outtoLeft = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left);
			outtoLeft.setAnimationListener(new SlideInRightAnimationListener(this));
			allDataLayout.startAnimation(outtoLeft);
		}
	}
	
	public void onSleepYesterdayClick(View v) {
		// The index is clamped at 0 without animating, so a swipe from the empty state (index -1)
		// lands on 0 with no slide.
		DashboardActivity.dateState.lastTimeIndex -= 1;
		if (DashboardActivity.dateState.lastTimeIndex < 0) {
			DashboardActivity.dateState.lastTimeIndex = 0;
		} else {
			Animation outtoLeft = AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right);
			outtoLeft.setAnimationListener(new SlideInLeftAnimationListener(this));
			allDataLayout.startAnimation(outtoLeft);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		DisplayMetrics dm = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(dm);    
		// The threshold is a tenth of the screen width and is recomputed on each event. isSwipe is
		// reset so that only a qualifying ACTION_UP is consumed.
		finalDistance = dm.widthPixels/10f; 
		isSwipe = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x1 = ev.getX();
			y1 = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			x2 = ev.getX();
			y2 = ev.getY();
			distx = Math.abs(x2 - x1);
			disty = Math.abs(y2 - y1);
			// On a 1080-pixel screen the threshold is 108, so a touch down at x 600 and up at x
			// 450 moves 150, and this right-to-left swipe goes to the next entry.
			if (distx > disty && distx >= finalDistance) {
				isSwipe = true;
				if (x1 > x2) {
					onSleepTomorrowClick(null);
				} else {
					onSleepYesterdayClick(null);
				}
			}
		}
		// A recognised swipe returns true without passing the ACTION_UP on, so child views do not
		// also treat it as a click.
		if(!isSwipe){
			return super.dispatchTouchEvent(ev);
		}else{
			return true;
		}
	}
}
