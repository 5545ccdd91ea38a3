/*
 * Shows a member's blood pressure readings in four parts: a line chart of systolic and diastolic
 * values over a chosen range, a detail panel for the selected point, the readings of one chosen
 * day, and a month calendar that marks the days with readings. onCreate sets up the chart, and its
 * first load happens there. onResume takes the day at DashboardActivity.dateState.lastBodyIndex
 * and draws its calendar and reading list. The loaded flag stops the chart from being rebuilt
 * until a range button clears it. showChart fills parallel per-day lists in record order and plots
 * them reversed, so onValueSelected reads them back by mirrored index. dispatchTouchEvent turns a
 * horizontal swipe into next-day or previous-day calls.
 */
package com.melridor.fit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.MemberProfile;
import com.umeng.a.b_2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Builds a blood pressure trend chart plus a month calendar for the entry at
 * DashboardActivity.dateState.lastBodyIndex; a horizontal swipe moves to the next or previous day.
 */
public class BloodPressureTrendChart extends BaseActivity implements OnChartValueSelectedListener {

	/**
	 * Member whose readings every query uses; set in onCreate before any chart or day lookup.
	 */
	private MemberProfile recordStore = null;
	/**
	 * True once the chart has been built for the current tagName; loadChartData does nothing while
	 * it is set, and onChartTrendClick clears it.
	 */
	private boolean loaded = false;
	LineChart chart;

	// 兩週、一月、三月、半年、一年
	private String tagName = "2w";

	/**
	 * Parallel lists with one item per distinct day, rebuilt by showChart in record order; chart x
	 * index k maps to list position size-1-k.
	 */
	private ArrayList<String> mdays = null;
	private ArrayList<Integer> systolic = null;
	private ArrayList<Integer> diastolic = null;
	private ArrayList<Integer> pulse = null;
	private ArrayList<Integer> ihb = null;
	/**
	 * Holds the ordinal of each day's blood pressure level, used to build the drawable name
	 * bp_level_N.
	 */
	private ArrayList<Integer> min = null;
	private TextView date_tv = null;
	private TextView sys_tv = null;
	private TextView dis_tv = null;
	private TextView pulse_tv = null;
	private TextView ihb_tv = null;
	private ImageView ihb_img = null;
	private ImageView level_img = null;


	/**
	 * Touch positions saved on ACTION_DOWN and ACTION_UP; they must survive between the two
	 * events, so they are fields.
	 */
	private float downXPos;
	private float downYPos;
	private float upXPos;
	private float upYPos;
	private float deltaX;
	private float deltaY;
	/**
	 * A tenth of the screen width, recomputed on every touch event; a horizontal move of at least
	 * this length counts as a swipe.
	 */
	private float threshold;
	/**
	 * Reset to false at the start of each event and set only when an ACTION_UP completes a swipe.
	 */
	private boolean swipe = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_blood_pressure_trend_chart);
		
        HashMap<String, String> m = new HashMap<String, String>();
        m.put("gid", UserProfileStore.getGid(this));
        b_2.a(this, "weight_log", m);
        
		// Must be set before highlightRangeButton below, because loading the chart queries
		// readings for this member.
		recordStore = SyncFlow.getCurrentMember();

		date_tv = (TextView) findViewById(R.id.tv_trend_bp_date);
		sys_tv = (TextView) findViewById(R.id.tv_trend_bp_systolic_value);
		dis_tv = (TextView) findViewById(R.id.tv_trend_bp_diastolic_value);
		pulse_tv = (TextView) findViewById(R.id.tv_trend_bp_pulse_value);
		ihb_tv = (TextView) findViewById(R.id.tv_trend_bp_ihb);
		ihb_img = (ImageView) findViewById(R.id.img_trend_bp_ihb);
		level_img = (ImageView) findViewById(R.id.img_trend_bp_level);

		// 取得圖表
		chart = (LineChart) findViewById(R.id.bpChartView);
		// Point selections are routed to onValueSelected, which updates the detail panel.
		chart.setOnChartValueSelectedListener(this);
		chart.setStartAtZero(false);
		// 不顯示圖表上的數字
		chart.setDrawYValues(false);
		// 不顯示說明文字
		chart.setDescription("");
		chart.setNoDataTextDescription("");
		// 是否可以觸控
		chart.setTouchEnabled(true);
		// 不繪製格線背景
		chart.setDrawGridBackground(false);
		// 設置是否可以進行x軸與y軸的縮放
		chart.setDragScaleEnabled(true);
		// 設置x軸與y軸是分開縮放(false)，還是一起縮放(true)
		chart.setPinchZoom(false);
		// 設置摭放之後最小可以是查看原值的多少倍
		chart.setScaleMinima(1f, 1f);
		// 是否可以雙擊縮放
		chart.setDoubleTapToZoomEnabled(false);

		// 創建一個MarkerView物件，並且為他加上layout.xml
		MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
		// 設置相對於選中的圖的位置偏移量
		mv.setOffsets(-mv.getMeasuredWidth() / 2, -(mv.getMeasuredHeight() / 2));
		// 設置 MarkerView 物件
		chart.setMarkerView(mv);

		// 是否顯示矩陣指標（即選中點上的橫縱線），false為不顯示
		chart.setHighlightIndicatorEnabled(true);
		// 設置曲线動畫，動畫長度為1200毫秒
		chart.animateX(1200);
		// Builds the chart for the default "2w" range and sets loaded, so the loadChartData call
		// in the first onResume does nothing.
		highlightRangeButton();

		// 下方統計文字底下的線及文字，圖形下方的value不顯示
		chart.setDrawLegend(false);
		// X labels are only index strings, so they are hidden.
		chart.setDrawXLabels(false);

		chart.invalidate();
	}
        
    /**
     * Loads the chart, then gives the button that matches tagName the boxed background; any tag
     * other than the first four marks the one-year button.
     */
    private void highlightRangeButton() {
    	onSwitchChartTypeClick(null);
        if (tagName.equals("2w")) {
            ((TextView) findViewById(R.id.tv_trend_2w)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
        } else if (tagName.equals("1m")) {
            ((TextView) findViewById(R.id.tv_trend_1m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
        } else if (tagName.equals("3m")) {
            ((TextView) findViewById(R.id.tv_trend_3m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
        } else if (tagName.equals("6m")) {
            ((TextView) findViewById(R.id.tv_trend_6m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
        } else {
            ((TextView) findViewById(R.id.tv_trend_1y)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
        }
    }

	/**
	 * Ignores its view argument, so it can be called with null.
	 */
	public void onSwitchChartTypeClick(View view) {
		loadChartData();
		return;
	}

	/**
	 * Maps tagName to a day count (2w 14, 1m 30, 3m 90, 6m 180, anything else 365) and asks for
	 * readings around the current date.
	 */
	void loadChartData() {
		if (loaded == false) {
			if (tagName.equals("2w")) {
				ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresAround(recordStore, 14,
						new Date());
				showChart(records);
			} else if (tagName.equals("1m")) {
				ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresAround(recordStore, 30,
						new Date());
				showChart(records);
			} else if (tagName.equals("3m")) {
				ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresAround(recordStore, 90,
						new Date());
				showChart(records);
			} else if (tagName.equals("6m")) {
				ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresAround(recordStore, 180,
						new Date());
				showChart(records);
			} else {
				ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresAround(recordStore, 365,
						new Date());
				showChart(records);
			}
			// Set after showChart so repeated calls from onResume skip the query until a range
			// button resets it.
			loaded = true;
		}
	}

    @SuppressLint("NewApi")
	public void onChartTrendClick(View view) {
        ((TextView) findViewById(R.id.tv_trend_2w)).setBackground(null);
        ((TextView) findViewById(R.id.tv_trend_1m)).setBackground(null);
        ((TextView) findViewById(R.id.tv_trend_3m)).setBackground(null);
        ((TextView) findViewById(R.id.tv_trend_6m)).setBackground(null);
        ((TextView) findViewById(R.id.tv_trend_1y)).setBackground(null);
		tagName = view.getTag().toString();
		if (tagName.equals("2w")) {
            ((TextView) findViewById(R.id.tv_trend_2w)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (tagName.equals("1m")) {
            ((TextView) findViewById(R.id.tv_trend_1m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (tagName.equals("3m")) {
            ((TextView) findViewById(R.id.tv_trend_3m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else if (tagName.equals("6m")) {
            ((TextView) findViewById(R.id.tv_trend_6m)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		} else {
            ((TextView) findViewById(R.id.tv_trend_1y)).setBackground(new BitmapDrawable(ImageUtility.loadBitmap(this,
                    R.drawable.health_btn_box, Bitmap.Config.ARGB_4444, 1)));
		}
		// Clearing the flag forces the reload below to query the new range.
		loaded = false;
		loadChartData();
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		Log.i("VAL SELECTED", "Value: " + e.getVal() + ", xIndex: " + e.getXIndex() + ", DataSet index: "
				+ dataSetIndex);
		// Chart points are plotted reversed, so x index 0 with five days reads list position 4 and
		// x index 4 reads position 0.
		int index = e.getXIndex();
		date_tv.setText(mdays.get(mdays.size() - 1 - index));
		sys_tv.setText(String.valueOf(systolic.get(systolic.size() - 1 - index)));
		dis_tv.setText(String.valueOf(diastolic.get(diastolic.size() - 1 - index)));
		pulse_tv.setText(String.valueOf(pulse.get(pulse.size() - 1 - index)));
		// A zero irregular heartbeat value hides the indicator; any other value shows it.
		if (ihb.get(ihb.size() - 1 - index) == 0) {
			ihb_tv.setVisibility(View.INVISIBLE);
			ihb_img.setVisibility(View.INVISIBLE);
		} else {
			ihb_tv.setVisibility(View.VISIBLE);
			ihb_img.setVisibility(View.VISIBLE);
		}
		// The drawable is looked up by name at run time; level ordinal 2 gives "bp_level_2".
		level_img.setImageBitmap(ImageUtility.loadBitmap(
				this,
				getResources().getIdentifier(String.format("bp_level_%d", min.get(min.size() - 1 - index)),
						"drawable", getPackageName()), Bitmap.Config.ARGB_8888, 1));
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * Keeps only the first record of each run of records that share a compact date and fills the
	 * parallel lists from them. For example, records at day A 08:00, day A 20:00 and day B 09:00
	 * give two points. Each record is compared only with the one just before it, so same-day
	 * records must be adjacent.
	 */
	private void showChart(ArrayList<BloodPressureEntry> records) {
		mdays = new ArrayList<String>();
		diastolic = new ArrayList<Integer>();
		systolic = new ArrayList<Integer>();
		pulse = new ArrayList<Integer>();
		ihb = new ArrayList<Integer>();
		min = new ArrayList<Integer>();
		int last_records = 0;
		String day = null;

		int _max = 0;
		int _min = 0;
		
		// An empty range falls back to the last entry of DashboardActivity.dateState.bodyRecords and adds it to the
		// caller's list, so that list must not be empty too.
		if(records.size() == 0){
			records.add(DashboardActivity.dateState.bodyRecords.get(DashboardActivity.dateState.bodyRecords.size()-1));
		}
		for (int i = 0; i < records.size(); i++) {
			if (i == 0) {
				diastolic.add(records.get(i).getDiastolic());
				systolic.add(records.get(i).getSystolic());
				pulse.add(records.get(i).getPulse());
				ihb.add(records.get(i).getIrregularHeartbeat());
				min.add(records.get(i).getBpLevel().ordinal());
				mdays.add(AppConfig.dayFormat.format(records.get(i).getTimestamp()));
				last_records++;
				// day tracks the compact date of the record just read; the loop below compares
				// each record with it.
				day = AppConfig.compactDateFormat.format(records.get(i).getTimestamp());
			} else {
				if (day.equals(AppConfig.compactDateFormat.format(records.get(i).getTimestamp())) == false) {
					diastolic.add(records.get(i).getDiastolic());
					systolic.add(records.get(i).getSystolic());
					pulse.add(records.get(i).getPulse());
					ihb.add(records.get(i).getIrregularHeartbeat());
					min.add(records.get(i).getBpLevel().ordinal());
					mdays.add(AppConfig.dayFormat.format(records.get(i).getTimestamp()));

					last_records++;
				}
				// Updated even when a record is skipped, so the comparison always uses the
				// previous record.
				day = AppConfig.compactDateFormat.format(records.get(i).getTimestamp());
			}
		}

		int[] xValue = new int[last_records];
		int[] value1 = new int[xValue.length];
		int[] value2 = new int[xValue.length];
		
		// Seeds the running extremes with the first kept reading before the scan below.
		_max = systolic.get(0).intValue();
		_min = diastolic.get(0).intValue();

		// 設定顯示在x軸上的刻度数据 
		
		for (int i = 0; i < xValue.length; i++) {
			xValue[i] = i;
			// Reversed copy: with three days, x positions 0, 1, 2 hold list positions 2, 1, 0.
			value1[i] = systolic.get(xValue.length - 1 - i);
			value2[i] = diastolic.get(xValue.length - 1 - i);
			
			//取得最大值與最小值
			_max = value1[i] > _max ? value1[i] : _max;
			_min = value2[i] < _min ? value2[i] : _min;
		}

		int max = _max + 10;
		int minY = _min - 10;

		// x left label
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < xValue.length; i++) {
			// Labels are plain index numbers "0", "1" and so on.
			xVals.add("" + i);
		}

		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		ArrayList<Entry> yVals2 = new ArrayList<Entry>();

		// 生成資料內容，並將他們存在數組中
		for (int i = 0; i < value1.length; i++) {
			yVals1.add(new Entry(value1[i], i));
		}
		for (int i = 0; i < value2.length; i++) {
			yVals2.add(new Entry(value2[i], i));
		}

		// A single day is duplicated, so each data set holds two entries, for example labels "0",
		// "0", instead of one.
		if (last_records == 1) {
			xVals.add(xVals.get(0));
			yVals1.add(yVals1.get(0));
			yVals2.add(yVals2.get(0));
		}

		// 利用ArrayList<Entry>創建 LineDataSet 物件
		LineDataSet set1 = new LineDataSet(yVals1, "Systolic");
		LineDataSet set2 = new LineDataSet(yVals2, "Diastolic");
		// 創建顏色
		int blue = Color.parseColor("#f29222");
		// 設定顏色
		set1.setLineWidth(1.5f);
		set1.setCircleSize(4f);
		set1.setCircleColor(blue);
		set1.setDrawCubic(true);
		set1.setCubicIntensity(0.2f);
		set1.setColor(blue);

		// The same variable is reused for the diastolic line colour.
		blue = Color.parseColor("#5ab530");

		set2.setLineWidth(1.5f);
		set2.setCircleSize(4f);
		set2.setCircleColor(blue);
		set2.setDrawCubic(true);
		set2.setCubicIntensity(0.2f);
		set2.setColor(blue);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1);
		dataSets.add(set2);

		// 將 LineDataSet 轉換為 LineData
		LineData data = new LineData(xVals, dataSets);

		// 设置曲线展示动画
		chart.animateX(1200);

		// 將 LineData 插入圖中（設置資料到圖中）
		this.runOnUiThread(new BloodPressureChartUpdater(this, data));
		// 刷新表格
		chart.invalidate();

		// The panel starts on list position 0, which is the rightmost chart point (x index
		// size-1).
		date_tv.setText(mdays.get(0));
		sys_tv.setText(String.valueOf(systolic.get(0)));
		dis_tv.setText(String.valueOf(diastolic.get(0)));
		pulse_tv.setText(String.valueOf(pulse.get(0)));
		if (ihb.get(0) == 0) {
			ihb_tv.setVisibility(View.INVISIBLE);
			ihb_img.setVisibility(View.INVISIBLE);
		} else {
			ihb_tv.setVisibility(View.VISIBLE);
			ihb_img.setVisibility(View.VISIBLE);
		}
		level_img.setImageBitmap(ImageUtility.loadBitmap(
				this,
				getResources().getIdentifier(String.format("bp_level_%d", min.get(0)), "drawable",
						getPackageName()), Bitmap.Config.ARGB_8888, 1));

	}

	@Override
	protected void onResume() {
		super.onResume();
	
		// lastBodyIndex must be a valid index into bodyRecords.
		BloodPressureEntry selectData = DashboardActivity.dateState.bodyRecords.get(DashboardActivity.dateState.lastBodyIndex);
		ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresOnDay(recordStore, selectData.getTimestamp());
		// With no readings on the selected day, the screen closes.
		if (records != null && records.size() > 0) {
			// Date.getYear counts from 1900 and getMonth from 0, so a reading on 5 March 2020
			// draws year 2020, month 3.
			drawCalendar(selectData.getTimestamp().getYear() + 1900, selectData.getTimestamp().getMonth() + 1, 0);
			showRecords(records);
		} else {
			this.finish();
		}
		// Does nothing unless a range change has cleared loaded.
		loadChartData();
		
		// Run last, so the arrows reflect the current lastBodyIndex.
		updateDateArrows();
	}
    
    /**
     * 設定日期左右箭頭是否顯示 (已在最前或最後一筆時隱藏)
     */
    private void updateDateArrows() {

        // The right arrow hides at the last index of DashboardActivity.dateState.bodyRecords, the left arrow at
        // index 0.
        if ((DashboardActivity.dateState.lastBodyIndex + 1) > (DashboardActivity.dateState.bodyRecords.size() - 1)) {
            ((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) findViewById(R.id.iv_item_date_arrow_right)).setVisibility(View.VISIBLE);
        }

        if ((DashboardActivity.dateState.lastBodyIndex - 1) < 0) {
            ((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) findViewById(R.id.iv_item_date_arrow_left)).setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Replaces the day list with one inflated row per reading, showing its HH:mm time, "systolic /
	 * diastolic" and pulse.
	 */
	private void showRecords(ArrayList<BloodPressureEntry> records) {
		((LinearLayout) findViewById(R.id.llRecordView)).removeAllViews();
		for (int i = 0; i < records.size(); i++) {
			LayoutInflater aInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = aInflater.inflate(R.layout.item_record_blood_pressure, null);
			((TextView) item.findViewById(R.id.tv_record_bp_time)).setText(new SimpleDateFormat("HH:mm")
					.format(records.get(i).getTimestamp()));
			String bpValue = records.get(i).getSystolic() + " / "
					+ records.get(i).getDiastolic();
			((TextView) item.findViewById(R.id.tv_record_bp_value)).setText(bpValue);
			((TextView) item.findViewById(R.id.tv_record_bp_pulse_value)).setText(String.valueOf(records.get(i)
					.getPulse()));

			((LinearLayout) findViewById(R.id.llRecordView)).addView(item);

		}

	}

	/**
	 * Hides all 42 cells and sets the title to today, yesterday, the day before or the formatted
	 * date. It then fills the cells from buildCalendarDays with check marks hidden and shows a
	 * check mark on each day of the month that has a reading.
	 */
	private void drawCalendar(int year, int month, int update_day) {
		for (int i = 0; i < 42; i++) {
			findViewById(getResources().getIdentifier("flCalc_" + i, "id", getPackageName()))
					.setVisibility(View.INVISIBLE);
		}
		
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        // The title comes from the selected record, not from the year and month arguments.
        c1.setTime(DashboardActivity.dateState.bodyRecords.get(DashboardActivity.dateState.lastBodyIndex).getTimestamp());
        c2.setTime(new Date());
        
        if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){
            ((TextView)findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_today);
        }else{
            // Steps back one day at a time; adding to DAY_OF_YEAR rolls across year boundaries, so
            // 1 January is followed by 31 December.
            c2.add(Calendar.DAY_OF_YEAR, -1);
            if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){
                ((TextView)findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_yesterday);
            }else{
                c2.add(Calendar.DAY_OF_YEAR, -1);
                if(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)){
                    ((TextView)findViewById(R.id.tv_item_date_title)).setText(R.string.string_dashboard_date_item_before_yesterday);
                }else{
                    ((TextView)findViewById(R.id.tv_item_date_title)).setText(AppConfig.dayFormat.format(DashboardActivity.dateState.bodyRecords.get(DashboardActivity.dateState.lastBodyIndex).getTimestamp()));
                }
            }
        }
		
		// Month readings are fetched by the current member id.
		ArrayList<BloodPressureEntry> records = SyncFlow.dataManager.getBloodPressuresByMonth(
				SyncFlow.getCurrentMemberId(), year, month);

		int[] value = buildCalendarDays(year, month, update_day);
		int c = 0;
		for (int i = 0; i < value.length; i++) {
			View layout = findViewById(getResources().getIdentifier("flCalc_" + i, "id", getPackageName()));
			if (value[i] != -1) {
				// c ends as the cell of day 1, so day d sits in cell c+d-1.
				if (value[i] == 1) {
					c = i;
				}
				TextView tv_day = (TextView) findViewById(getResources()
						.getIdentifier("tvCalc_Date_" + i, "id", getPackageName()));
				tv_day.setText(String.valueOf(value[i]));
				layout.setVisibility(View.VISIBLE);

				View iv_ok = findViewById(getResources().getIdentifier(
						"flCalc_" + i, "id", getPackageName())).findViewById(getResources().getIdentifier(
						"ivCalc_Date_ok_" + i, "id", getPackageName()));
				iv_ok.setVisibility(View.INVISIBLE);

			}
		}

		for (int i = 0; i < records.size(); i++) {

			String day = new SimpleDateFormat("dd").format(records.get(i).getTimestamp());
			// With day 1 in cell 3, a reading on the 15th marks cell 17.
			int index = (Integer.valueOf(day).intValue()) + c-1;
			
			View iv_ok = findViewById(getResources().getIdentifier("flCalc_" + index, "id",
					getPackageName())).findViewById(getResources().getIdentifier("ivCalc_Date_ok_" + index,
					"id", getPackageName()));
			iv_ok.setVisibility(View.VISIBLE);

		}

		// Cells 35 to 41 form a sixth row; when no day falls in it, the row is set GONE so a
		// five-week month takes no extra space.
		boolean isAvailable = false;
		for (int i = 35; i < value.length; i++) {
			if (value[i] != -1) {
				isAvailable = true;
				break;
			}
		}
		if (isAvailable == false) {
			for (int i = 35; i < value.length; i++) {
				findViewById(getResources().getIdentifier("flCalc_" + i, "id", getPackageName()))
						.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 建置月曆
	 * 
	 * @param year
	 *            the year
	 * @param month
	 *            the month of a year
	 * @param day
	 *            the day of a month
	 * @return int array includes the date of a month
	 */
	@SuppressWarnings("deprecation")
	public int[] buildCalendarDays(int year, int month, int day) {

		// Here week is a leap-year flag, days ends as the length of the target month, and years
		// sums the months before it.
		int week = 0, days = day, years = 0, lastday = 0;
		int calendarDateArray[] = new int[42];

		for (int i = 0; i < 42; i++) {
			calendarDateArray[i] = -1;
		}

		if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
			week = 1;
		} else {
			week = 0;
		}

		// Counts the days from 1 January 1900 to 1 January of year.
		for (int i = 1900; i < year; i++) {
			if ((i % 4 == 0 && i % 100 != 0) || i % 400 == 0) {
				lastday += 366;
			} else {
				lastday += 365;
			}
		}
		// Runs through the target month itself so that days holds its length; only earlier months
		// are added to years.
		for (int i = 1; i <= month; i++) {
			switch (i) {
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				days = 31;
				break;
			default:
				days = 30;
				break;
			case 2:
				if (week == 1) {
					days = 29;
				} else {
					days = 28;
				}
				break;
			}
			if (i < month) {
				years += days;
			}
		}
		lastday = lastday + years;
		// 1 January 1900 was a Monday, so columns run from Sunday 0 to Saturday 6. For January
		// 1901, lastday is 365 and 365 % 7 + 1 = 2, a Tuesday.
		int positonWeek = (lastday % 7) + 1;
		if (positonWeek == 7) {
			positonWeek = 0;
		}
		int n = 1;
		// Writes day numbers 1 to days from the start column; the last index is at most 6 + 31 - 1
		// = 36, inside the 42 cells.
		for (int i = positonWeek; n <= days; i++) {
			calendarDateArray[i] = n;
			n++;
		}
		return calendarDateArray;
	}
	
	@Override
	public void refreshDisplay() {
		super.refreshDisplay();
		// Re-runs onResume so the day view, calendar and arrows are redrawn.
		onResume();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean swipeback = true;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// On a 1080-pixel-wide screen the threshold is 108 pixels.
		threshold = dm.widthPixels / 10f;
		swipe = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downXPos = event.getX();
			downYPos = event.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			upXPos = event.getX();
			upYPos = event.getY();
			deltaX = Math.abs(upXPos - downXPos);
			deltaY = Math.abs(upYPos - downYPos);
			// See if we are moving in the horizontal direction to prevent
			// setting swipe when only moving vertical
			if (deltaX > deltaY && deltaX >= threshold) {
				// A right-to-left swipe goes to the next day, a left-to-right swipe to the
				// previous day.
				if (downXPos > upXPos) {
					onBloodPressureTomorrowClick(null);
				} else {
					onBloodPressureYesterdayClick(null);
				}
				swipe = true;
			}
			break;
		}
		}
		// A completed swipe consumes its ACTION_UP instead of passing it to the views; every other
		// event is dispatched normally.
		swipeback = (swipe ? true : super.dispatchTouchEvent(event));
		return swipeback;
	}
}
