/*
 * Builds the dashboard list. Each item map holds a DataItem under "Item", and its RecordType picks
 * the row layout and the holder that fills it. The constructor sizes rows from
 * DashboardActivity.screenSize and creates one holder per row type. getView inflates a new row on
 * each call, points that type's holder at the new row's views, binds the data and tags the row
 * with the holder. getLatestValue works out a step count for the day selected in
 * DashboardActivity.dateState, and createSleepBar draws a sleep stage strip as a bitmap.
 */
package com.melridor.fit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.BmiSeekBarWithText;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.model.StepsRecord;
import com.melridor.fit.ui.data.BloodPressureData;
import com.melridor.fit.ui.data.BmiData;
import com.melridor.fit.ui.data.CaloriesData;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.DateData;
import com.melridor.fit.ui.data.DistanceData;
import com.melridor.fit.ui.data.GoalData;
import com.melridor.fit.ui.data.MoodData;
import com.melridor.fit.ui.data.ScaleData;
import com.melridor.fit.ui.data.SleepData;
import com.melridor.fit.ui.data.StepsData;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DashboardAdapter extends BaseAdapter {

	Context context = null;

	/**
	 * Row heights in pixels, set once in the constructor from the screen height.
	 */
	private int itemHeight = 0;
	private int dateItemHeight = 0;

	/*
	 * UI
	 */
	private DateItemHolder dateHolder = null;
	/**
	 * One holder per row type is shared by every row of that type, and each getView call re-points
	 * its view fields at the newest row before binding.
	 */
	private SummaryItemHolder scalesHolder = null;
	private BmiHolder bmiHolder = null;
	private ProgressItemHolder goalHolder = null;
	private MoodItemHolder moodHolder = null;
	private StepsItemHolder stepsHolder = null;
	private DistanceItemHolder distancesHolder = null;
	private CaloriesHolder caloriesHolder = null;
	private SleepItemHolder sleepHolder = null;
	private BloodPressureHolder bloodPressureHolder = null;

	/**
	 * Each map must hold a DataItem under "Item"; sleep rows also need an Integer under
	 * "screenWidth".
	 */
	private ArrayList<HashMap<String, Object>> items;

	private LayoutInflater inflater;

	public DashboardAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
		this.context = context;
		this.items = items;

		inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Example: a screen height of 1920 gives data rows 240 px (12.5%) and the date row 161 px
		// (8.4% is 161.28, truncated).
		itemHeight = (int) (DashboardActivity.screenSize.y * 0.125f);
		dateItemHeight = (int) (DashboardActivity.screenSize.y * 0.084f);
		
		dateHolder = new DateItemHolder(this);
		scalesHolder = new SummaryItemHolder(this);
		bmiHolder = new BmiHolder(this);
		goalHolder = new ProgressItemHolder(this);
		moodHolder = new MoodItemHolder(this);
		stepsHolder = new StepsItemHolder(this);
		distancesHolder = new DistanceItemHolder(this);
		caloriesHolder = new CaloriesHolder(this);
		sleepHolder = new SleepItemHolder(this);
		bloodPressureHolder = new BloodPressureHolder(this);
	}

	@Override
	public int getItemViewType(int position) {
		// The view type is the RecordType ordinal, so it always falls in the 0 to count-1 range
		// that getViewTypeCount declares.
		return ((DataItem) items.get(position).get("Item")).type.ordinal();
	}

	@Override
	public int getViewTypeCount() {
		return RecordType.values().length;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordType type = RecordType.values()[getItemViewType(position)];

		switch (type) {
		case date:
			// The convertView passed in is not reused: each call inflates a new row with no
			// parent, and the layout params set after the switch size it.
			convertView = inflater.inflate(R.layout.item_listview_date, null);

			dateHolder.dateText = (TextView) convertView.findViewById(R.id.tv_item_date_title);
			dateHolder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_item_date_arrow_left);
			dateHolder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_item_date_arrow_right);

			dateHolder.bind((DateData) items.get(position).get("Item"));
			convertView.setTag(dateHolder);

			break;

		case steps:
			convertView = inflater.inflate(R.layout.item_listview_steps, null);

			stepsHolder.valueText = (TextView) convertView.findViewById(R.id.tv_item_step_now);

			stepsHolder.goalText = (TextView) convertView.findViewById(R.id.tv_item_step_target);

			stepsHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_progress_now);

			stepsHolder.bind((StepsData) items.get(position).get("Item"));
			convertView.setTag(stepsHolder);

			break;

		case distances:
			convertView = inflater.inflate(R.layout.item_listview_distances, null);

			distancesHolder.valueText = (TextView) convertView.findViewById(R.id.tv_item_distances_now);

			distancesHolder.unitText = (TextView) convertView.findViewById(R.id.tv_item_distances_unit);
			
			distancesHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_distances_now);

			distancesHolder.bind((DistanceData) items.get(position).get("Item"));
			convertView.setTag(distancesHolder);

			break;

		case calories:
			convertView = inflater.inflate(R.layout.item_listview_calories, null);

			caloriesHolder.valueText = (TextView) convertView.findViewById(R.id.tv_item_calories_now);

			caloriesHolder.bind((CaloriesData) items.get(position).get("Item"));
			convertView.setTag(caloriesHolder);

			break;

		case scales:
			// Building a scales row always clears DashboardActivity.scalesRefreshPending.
			DashboardActivity.scalesRefreshPending = false;

			convertView = inflater.inflate(R.layout.item_listview_scales, null);

			scalesHolder.valueText = (TextView) convertView.findViewById(R.id.tv_item_scales);
			scalesHolder.labelText = (TextView) convertView.findViewById(R.id.tv_item_scales_unit);
			scalesHolder.changeText = (TextView) convertView.findViewById(R.id.tv_item_scales_diff);
			scalesHolder.rangeText = (TextView) convertView.findViewById(R.id.tv_item_scales_diff_unit);
			scalesHolder.extraText = (TextView) convertView.findViewById(R.id.tv_item_scales_last_scales);

			scalesHolder.bind((ScaleData) items.get(position).get("Item"));
			convertView.setTag(scalesHolder);

			break;

		case BMI:
			convertView = inflater.inflate(R.layout.item_listview_bmi, null);

			bmiHolder.bmiBar = (BmiSeekBarWithText) convertView.findViewById(R.id.sb_BmiPosition);
			
			bmiHolder.fatIcon = (ImageView) convertView.findViewById(R.id.iv_dashboard_fat);
			bmiHolder.weakIcon = (ImageView) convertView.findViewById(R.id.iv_dashboard_weak);

			bmiHolder.bind((BmiData) items.get(position).get("Item"));
			convertView.setTag(bmiHolder);

			break;

		case goal:
			convertView = inflater.inflate(R.layout.item_listview_goal, null);

			goalHolder.titleText = (TextView) convertView.findViewById(R.id.tv_goal_thisweek);
			goalHolder.subtitleText = (TextView) convertView.findViewById(R.id.tv_goal_surplus);
			
			goalHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_goal_progress);

			// An active goal shows the ll_weight_goal block, and an inactive one shows the
			// tv_no_weight_goal text; INVISIBLE keeps the hidden view's space.
			if (((GoalData) items.get(position).get("Item")).active) {
				((LinearLayout) convertView.findViewById(R.id.ll_weight_goal)).setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.tv_no_weight_goal)).setVisibility(View.INVISIBLE);
			} else {
				((LinearLayout) convertView.findViewById(R.id.ll_weight_goal)).setVisibility(View.INVISIBLE);
				((TextView) convertView.findViewById(R.id.tv_no_weight_goal)).setVisibility(View.VISIBLE);
			}

			goalHolder.bind((GoalData) items.get(position).get("Item"));
			convertView.setTag(goalHolder);

			break;

		case sleep:
			convertView = inflater.inflate(R.layout.item_listview_sleep, null);

			sleepHolder.numberText = (TextView) convertView.findViewById(R.id.tv_item_sleep_hour);
			sleepHolder.labelText = (TextView) convertView.findViewById(R.id.tv_item_sleep_minute);
			sleepHolder.faceImage = (ImageView) convertView.findViewById(R.id.img_sleepstatus);

			// The screenWidth entry is unboxed, so a sleep item map without it throws
			// NullPointerException.
			sleepHolder.bind((SleepData) items.get(position).get("Item"), (Integer) items.get(position).get("screenWidth"));
			convertView.setTag(sleepHolder);

			break;

		case bloodPressure:
			convertView = inflater.inflate(R.layout.item_listview_blood_pressure, null);

			
			bloodPressureHolder.diastolicText = (TextView) convertView.findViewById(R.id.tv_item_bp_diastolic_value);

			bloodPressureHolder.systolicText = (TextView) convertView.findViewById(R.id.tv_item_bp_systolic_value);
			
			bloodPressureHolder.pulseText = (TextView) convertView.findViewById(R.id.tv_item_bp_pulse_value);
			
			bloodPressureHolder.ihbIcon = (ImageView) convertView.findViewById(R.id.img_item_bp_ihb);
			
			bloodPressureHolder.bind((BloodPressureData) items.get(position).get("Item"));
			convertView.setTag(bloodPressureHolder);

			break;

		case mood:
			convertView = inflater.inflate(R.layout.item_listview_mood, null);

			moodHolder.faceIcon = (ImageView) convertView.findViewById(R.id.iv_mood);

			moodHolder.bind((MoodData) items.get(position).get("Item"));
			convertView.setTag(moodHolder);

			break;
		}

		// The date row gets the shorter height, and every other row gets the standard height.
		if(type == RecordType.date)
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dateItemHeight));
		else
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

		return convertView;
	}
	
	/**
	 * Returns the step count for the date at dateState.lastDateIndex. It starts from a default of
	 * 10000 steps for the current member, dated today, then searches the local records from the
	 * end for that date. With no match and today selected, it saves the default as a modify,
	 * copying steps from the last local record if one exists. For another day, it uses the steps
	 * target in effect at that day's last second, when one is found.
	 */
	final int getLatestValue() 
	{
		StepsRecord stepsRecord = new StepsRecord();
		stepsRecord.steps = 10000;
    	stepsRecord.memberId = SyncFlow.getCurrentMemberId();
    	stepsRecord.modifyState = EditAction.modify;
    	stepsRecord.timeStamp = new Date();
    	stepsRecord.date = AppConfig.isoDateFormat.format(new Date());
    	
    	try 
    	{
			ArrayList<StepsRecord> list_sr = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
			
			boolean isLoadFromCloud = false;
			
			if(list_sr!=null&&list_sr.size()!=0)
			{
				for(int i = list_sr.size()-1;i>=0;i--) 
				{
					if(list_sr.get(i).date.equalsIgnoreCase(DashboardActivity.dateState.dates.get(DashboardActivity.dateState.lastDateIndex)))
					{
						stepsRecord = list_sr.get(i);
						isLoadFromCloud = true;
						break;
					}
				}
			}
			
	    	if(!isLoadFromCloud)
	    	{
	    		if(AppConfig.isoDateFormat.format(new Date()).equalsIgnoreCase(DashboardActivity.dateState.dates.get(DashboardActivity.dateState.lastDateIndex)))
	    		{
	    			// Example: with no record dated today and a last local record of 4200 steps,
	    			// 4200 is saved and returned; an empty list saves and returns 10000.
	    			if(list_sr!=null&&list_sr.size()!=0)
	    				stepsRecord.steps = list_sr.get(list_sr.size()-1).steps;
	    			
	    			SyncFlow.dataManager.saveSteps(stepsRecord, EditAction.modify);
	    		}
	    		else
	    		{
	    			// last second of the selected day
	    			Date startDate = new Date(AppConfig.isoDateFormat.parse(DashboardActivity.dateState.dates.get(DashboardActivity.dateState.lastDateIndex)).getTime() + (60*60*24*1000)-1000);
	    			// 60*60*24*1000 is 86,400,000 ms, so subtracting 1000 gives a point 86,399,000
	    			// ms after the parsed date.
	    			StepsRecord stepsRecord_temp = SyncFlow.dataManager.getStepsTargetAt(SyncFlow.getCurrentMemberId(), startDate);
	    			
	    			if(stepsRecord_temp!=null)
	    				stepsRecord = stepsRecord_temp;
	    		}
	    	}
	    	
		} 
    	catch (ParseException e) 
		{
			e.printStackTrace();
		}
    	
    	return stepsRecord.steps;
	}

	/**
	 * Draws an 8 px high bitmap. Each point's x and y are the start and end of a segment, and
	 * stages holds the stage at the same index. No points gives a sleepBlue bar that is size px
	 * wide. One point gives a 10 px bar in that stage's colour. More points give a blue
	 * background, with each segment orange for stage 1 or below and yellow above.
	 */
	final Bitmap createSleepBar(SleepData data, int size) {

		Bitmap sleepBar = null;
		if (data.points.size() > 0) {
			if (data.points.size() != 1) {
				// A zero span is raised to 1, so the division below cannot divide by zero and the
				// bitmap width is never 0.
				int width_total = data.points.get(data.points.size() - 1).y
						- data.points.get(0).x;

				if (width_total == 0) {
					width_total = 1;
				}

				// Example: a span of 120 with size 300 gives w = 300/120 + 1 = 3, a width of 360,
				// and every x and y tripled. The points are scaled in place, so a second call on
				// the same data scales them again.
				if (width_total < size) {
					int w = size / width_total + 1;
					width_total = width_total * w;

					for (Point point : data.points) {
						point.x *= w;
						point.y *= w;
					}
				}

				// The last segment is stretched to the bitmap's right edge.
				data.points.get(data.points.size() - 1).y = width_total;

				sleepBar = Bitmap.createBitmap(width_total, 8,
						Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(sleepBar);
				Paint paint = new Paint();

				paint.setColor(context.getResources().getColor(
						R.color.sleepBlue));
				canvas.drawPaint(paint);

				for (int i = 0; i < data.points.size(); i++) {
					// stages needs at least as many entries as points, because it is read at each
					// point's index.
					if (data.stages.get(i).intValue() <= 1) {
						paint.setColor(context.getResources().getColor(
								R.color.sleepOrange));
					} else {
						paint.setColor(context.getResources().getColor(
								R.color.sleepYellow));
					}

					canvas.drawRect(data.points.get(i).x, 0,
							data.points.get(i).y, 8, paint);
				}
			} else {
				sleepBar = Bitmap.createBitmap(10, 8, Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(sleepBar);

				Paint paint = new Paint();
				if (data.stages.get(0).intValue() <= 1) {
					paint.setColor(context.getResources().getColor(
							R.color.sleepOrange));
				} else {
					paint.setColor(context.getResources().getColor(
							R.color.sleepYellow));
				}

				canvas.drawPaint(paint);
			}
		} else {
			sleepBar = Bitmap.createBitmap(size, 8, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(sleepBar);

			Paint paint = new Paint();
			paint.setColor(context.getResources()
					.getColor(R.color.sleepBlue));
			canvas.drawPaint(paint);
		}
		return sleepBar;
	}
}
