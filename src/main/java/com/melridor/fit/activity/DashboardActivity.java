package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.DashboardAdapter;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.api.cloud.Check_Update_Service;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.GoalStatus;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.service.DrugNotificationScheduler;
import com.melridor.fit.service.ReminderNotifier;
import com.melridor.fit.ui.customized.RefreshableView;
import com.melridor.fit.ui.data.BloodPressureData;
import com.melridor.fit.ui.data.BmiData;
import com.melridor.fit.ui.data.CaloriesData;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.DateData;
import com.melridor.fit.ui.data.DistanceData;
import com.melridor.fit.ui.data.GoalData;
import com.melridor.fit.ui.data.GoalRecord;
import com.melridor.fit.ui.data.MoodData;
import com.melridor.fit.ui.data.RecordTimeline;
import com.melridor.fit.ui.data.ScaleData;
import com.melridor.fit.ui.data.SleepData;
import com.melridor.fit.ui.data.StepsData;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.facebook.share.FacebookPlatform;
import com.umeng.socialize.media.UMImage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import tw.com.velrenia.net.HttpDownload;

/**
 * The main screen: the cards of one day for the member shown, a side menu to switch member and
 * open the other screens, pull down to sync, swipe left or right to change the day.
 */
public class DashboardActivity extends BaseMenuActivity {

	/*
	 * State shared with the other screens
	 */
	public static DashboardActivity instance = null;
	public static Context context = null;
	public static Context currentContext = null;
	/** The member the dashboard shows; SyncFlow.getCurrentMember() returns it. */
	public static MemberProfile selectedMember = null;
	public static MemberProfile lastAddedMember = null;
	/**
	 * The member's records, one a day, and the day shown: dates/lastDateIndex is the day, and each
	 * list's index is its record for that day (weights and blood pressure: the last one up to that
	 * day), -1 when there is none.
	 */
	public static RecordTimeline dateState = new RecordTimeline(new ArrayList<WeightRecord>(),
			new ArrayList<ActivityEntry>(), new ArrayList<SleepRecord>(), new ArrayList<BloodPressureEntry>());
	public static Date selectedDate = new Date();
	public static long lastManualSyncTime = 0;
	public static long manualSyncStartTime = 0;
	public static Point screenSize = new Point();
	public static ScreenInfo screenInfo = new ScreenInfo();
	public static boolean scalesRefreshPending = false;
	public static boolean weightCompleted = false;

	/** Screen width and the widest progress bar of the distance card. */
	public static class ScreenInfo {
		public int width;
		public int maxBarWidth;
	}

	/*
	 * UI
	 */
	ListView listView = null;
	RefreshableView refreshableView = null;
	View dashboardFrame = null;
	View internetStatusLayout = null;
	View transparentLayout = null;
	TextView internetStatusText = null;
	DashboardAdapter adapter = null;
	ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	Dialog firmwareDialog = null;
	Dialog sharePopup = null;
	ProgressDialog progressDialog = null;
	FacebookPlatform sharePlatform = null;

	/*
	 * Sync, update and device state
	 */
	Handler uiHandler = new DashboardSyncHandler(this);
	Handler syncHandler = new Handler();
	Runnable refreshTask = new DashboardRefreshRunnable(this);
	boolean sharing = false;
	RefreshMode refreshMode = RefreshMode.none;
	BluetoothAdapter bluetoothAdapter = null;
	BluetoothAdapter.LeScanCallback leScanCallback = new BleScanCallback(this);
	BluetoothAdapter.LeScanCallback scanCallback = new DashboardLeScanCallback(this);
	DeviceInfoEntry firmwareDevice = null;
	/** The download URL of a newer app version. */
	String pendingDeviceType = null;
	String deviceType = "";
	boolean updateCheckPending = true;
	boolean notificationCheckPending = true;
	int updatePromptCount = 0;
	HttpDownload apkDownload = null;

	private BroadcastReceiver syncFlowReceiver = new SyncFlowBroadcastReceiver(this);
	private BroadcastReceiver updateReceiver = new UpdateNeededReceiver(this);

	private DashboardTouchState touchState = new DashboardTouchState(this);
	private float touchDownX = 0, touchDownY = 0;
	private boolean pulling = false;
	private boolean firstResume = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = getApplicationContext();
		currentContext = getApplicationContext();
		SyncFlow.setAppContext(getApplicationContext());
		ReminderNotifier.setActivityContext(this);
		DrugNotificationScheduler.setContext(currentContext);
		// A sync that ends at 100 % reports the steps to QQ Health through the screen in front.
		SyncFlow.setActivityContext(this);
		// The bands talk through the dashboard while the notification service does not run.
		CareProfile.profile.setAppContext(currentContext);
		CareXProfile.profile.setAppContext(currentContext);
		BleController.setAppContext(currentContext);

		getWindowManager().getDefaultDisplay().getSize(screenSize);
		screenInfo.width = screenSize.x;

		setContentView(R.layout.layout_dashboard);

		listView = (ListView) findViewById(R.id.lv_dashboard);
		refreshableView = (RefreshableView) findViewById(R.id.rv_dashboard);
		dashboardFrame = findViewById(R.id.fl_dashboard_frame);
		internetStatusLayout = findViewById(R.id.ll_internet_status);
		internetStatusText = (TextView) findViewById(R.id.tv_internet_status);
		transparentLayout = findViewById(R.id.fl_dashboard_transparent);

		adapter = new DashboardAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DashboardItemClickListener(this));
		refreshableView.setOnRefreshListener(new ManualSyncListener(this), new ErrorBarListener(this), R.id.rv_dashboard);
		findViewById(R.id.iv_dashboard_share).setOnClickListener(new DashboardRefreshClickListener(this));

		menuHolder.toolList.setOnItemClickListener(new DashboardMenuClickListener(this));
		menuHolder.userList.setOnChildClickListener(new DashboardChildClickListener(this));
		menuHolder.sideDrawer.findViewById(R.id.tv_add_member).setOnClickListener(new AddMemberClickListener(this));

		registerReceiver(syncFlowReceiver, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
		registerReceiver(updateReceiver, new IntentFilter("_UPDATE_MELRIDOR_FIT_NEED_UPDATE"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// The one dashboard shows again as a new one did: its side menu closed, and the bands' notification access
		// asked for at the next resume.
		if (menuHolder.sideDrawer.getLeftBehindView().getVisibility() == View.VISIBLE)
			menuHolder.sideDrawer.toggle();
		notificationCheckPending = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDashboard();
		// After a FitPlus measurement the list is scrolled to the weight card.
		if (weightCompleted || getIntent().getBooleanExtra("isWeightCompleted", false)) {
			weightCompleted = false;
			getIntent().removeExtra("isWeightCompleted");
			for (int i = 0; i < items.size(); i++) {
				if (((DataItem) items.get(i).get("Item")).type == RecordType.scales)
					listView.post(new ScrollToPositionRunnable(this, i - 1));
			}
		}
		startFirmwareDeviceScan();

		if (firstResume && getSharedPreferences("isTip", Context.MODE_PRIVATE).getLong("isTip", 0) == 0) {
			showShareDialog(true);
		}
		firstResume = false;

		// First the notification access the bands need, then the app update check.
		if (notificationCheckPending) {
			notificationCheckPending = false;
			if (hasBand() && !isNotificationAccessGranted()) {
				showDialog(2001);
				return;
			}
		}
		if (updateCheckPending)
			checkAppUpdate();
	}

	@Override
	protected void onPause() {
		if (bluetoothAdapter != null)
			bluetoothAdapter.stopLeScan(leScanCallback);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(syncFlowReceiver);
		unregisterReceiver(updateReceiver);
		syncHandler.removeCallbacks(refreshTask);
		if (instance == this)
			instance = null;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 8193) {
			if (resultCode == RESULT_OK) {
				// Bluetooth is on: scan a while so that the bands are seen, then close the header.
				settingsHelper.show(false);
				bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
				new Handler().post(new StartLeScanRunnable(this, bluetoothAdapter));
			} else {
				refreshDashboardView();
			}
		} else if (requestCode == 8194) {
			loadDashboard();
		}
	}

	/*
	 * Cards
	 */

	/**
	 * Reads the member and the member's records again and shows the same day, or today when that
	 * day has no longer any record.
	 */
	public void loadDashboard() {
		BaseActivity.familyMembers = SyncFlow.dataManager.getUnsyncedMembers();
		long memberId = SyncFlow.getCurrentMemberId();
		selectedMember = null;
		for (MemberProfile member : familyMembers) {
			if (member.memberId == memberId)
				selectedMember = member;
		}
		if (selectedMember == null && familyMembers.size() > 0)
			selectedMember = familyMembers.get(0);
		memberId = SyncFlow.getCurrentMemberId();

		String shownDay = AppConfig.isoDateFormat.format(selectedDate);
		dateState = new RecordTimeline(SyncFlow.dataManager.getWeightsUpToNow(memberId),
				SyncFlow.dataManager.getActivitiesUpToNow(memberId),
				SyncFlow.dataManager.getSleepUpToNow(memberId),
				SyncFlow.dataManager.getBloodPressuresUpToNow(memberId));
		int index = dateState.dates.indexOf(shownDay);
		selectDay(index != -1 ? index : dateState.dates.size() - 1);

		((TextView) findViewById(R.id.tv_dashboard_title)).setText(selectedMember != null ? selectedMember.name : "");
		refreshDisplay();
	}

	/**
	 * Makes dates[index] the day shown and points each list's index at its record for that day.
	 */
	void selectDay(int index) {
		dateState.lastDateIndex = index;
		String day = dateState.dates.get(index);
		try {
			selectedDate = AppConfig.isoDateFormat.parse(day);
		} catch (ParseException e) {
			selectedDate = new Date();
		}
		dateState.lastStepIndex = -1;
		for (int i = 0; i < dateState.steps.size(); i++) {
			if (AppConfig.isoDateFormat.format(dateState.steps.get(i).timestamp).compareTo(day) <= 0)
				dateState.lastStepIndex = i;
		}
		dateState.lastWeightIndex = -1;
		for (int i = 0; i < dateState.weightRecords.size(); i++) {
			if (AppConfig.isoDateFormat.format(dateState.weightRecords.get(i).timestamp).equals(day))
				dateState.lastWeightIndex = i;
		}
		dateState.lastTimeIndex = -1;
		for (int i = 0; i < dateState.timeEntries.size(); i++) {
			if (AppConfig.isoDateFormat.format(dateState.timeEntries.get(i).timestamp).equals(day))
				dateState.lastTimeIndex = i;
		}
		dateState.lastBodyIndex = -1;
		for (int i = 0; i < dateState.bodyRecords.size(); i++) {
			if (AppConfig.isoDateFormat.format(dateState.bodyRecords.get(i).getTimestamp()).compareTo(day) <= 0)
				dateState.lastBodyIndex = i;
		}
	}

	/**
	 * Builds the cards of the day shown, in the member's card order.
	 */
	@Override
	public void refreshDisplay() {
		items.clear();
		DateData dateData = new DateData();
		dateData.date = selectedDate;
		dateData.synced = dateState.lastDateIndex > 0;
		dateData.deleted = dateState.lastDateIndex < dateState.dates.size() - 1;
		addItem(dateData);

		ArrayList<DataItem> order = selectedMember != null ? selectedMember.dashboardItems : null;
		if (order == null || order.size() == 0) {
			order = new ArrayList<DataItem>();
			order.add(new StepsData());
			order.add(new DistanceData());
			order.add(new CaloriesData());
			order.add(new ScaleData());
			order.add(new BmiData());
			order.add(new GoalData());
			order.add(new SleepData());
			order.add(new BloodPressureData());
			order.add(new MoodData());
		}

		// activity of the day: the sum of its entries
		StepsData steps = new StepsData();
		DistanceData distance = new DistanceData();
		CaloriesData calories = new CaloriesData();
		Date dayStart = new Date(selectedDate.getTime());
		dayStart.setHours(0);
		dayStart.setMinutes(0);
		dayStart.setSeconds(0);
		if (dateState.lastWeightIndex != -1) {
			for (ActivityEntry entry : SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(),
					dayStart, new Date(dayStart.getTime() + 24 * 60 * 60 * 1000))) {
				steps.count += entry.steps;
				distance.distance += entry.distance;
				calories.calories += entry.calories;
			}
		}

		WeightRecord weight = dateState.lastStepIndex != -1 ? dateState.steps.get(dateState.lastStepIndex) : null;

		for (DataItem item : order) {
			switch (item.type) {
			case steps:
				addItem(steps);
				break;
			case distances:
				addItem(distance);
				break;
			case calories:
				addItem(calories);
				break;
			case scales:
				addItem(buildScaleData(weight));
				break;
			case BMI:
				addItem(buildBmiData(weight));
				break;
			case goal:
				addItem(buildGoalData(weight));
				break;
			case sleep:
				HashMap<String, Object> map = addItem(buildSleepData());
				map.put("screenWidth", Integer.valueOf(screenSize.x > 0 ? screenSize.x : 1));
				break;
			case bloodPressure:
				BloodPressureData bp = new BloodPressureData();
				if (dateState.lastBodyIndex != -1) {
					BloodPressureEntry entry = dateState.bodyRecords.get(dateState.lastBodyIndex);
					bp.systolic = entry.getSystolic();
					bp.diastolic = entry.getDiastolic();
					bp.pulse = entry.getPulse();
					bp.heartRate = entry.getIrregularHeartbeat();
				}
				addItem(bp);
				break;
			case mood:
				MoodData mood = new MoodData();
				// A day without a weight record asks how the member feels.
				if (weight != null && AppConfig.isoDateFormat.format(weight.timestamp).equals(AppConfig.isoDateFormat.format(selectedDate)))
					mood.level = weight.mood;
				else
					mood.notified = true;
				addItem(mood);
				break;
			default:
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	private HashMap<String, Object> addItem(DataItem item) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Item", item);
		items.add(map);
		return map;
	}

	private float toShownWeight(float kg) {
		return SyncFlow.unitSystem == UnitSystem.Metric ? kg : FitUtils.convertUnit(kg, BodyMetric.Weight, UnitSystem.Imperial);
	}

	/**
	 * The last weight up to the day shown: the value, its unit and the change from the weight
	 * before it; greyed (active) when it was taken on an earlier day.
	 */
	private ScaleData buildScaleData(WeightRecord weight) {
		ScaleData data = new ScaleData();
		String unit = getString(SyncFlow.unitSystem == UnitSystem.Metric ? R.string.string_unit_metric_weight : R.string.string_unit_imperial_weight);
		data.model = unit;
		if (weight == null) {
			data.label = "0";
			return data;
		}
		float value = toShownWeight(weight.weight);
		if (SyncFlow.unitSystem == UnitSystem.Metric) {
			String text = String.format(Locale.US, "%.1f", value);
			data.label = text.substring(0, text.indexOf('.'));
			data.brand = text.substring(text.indexOf('.'));
		} else {
			data.label = String.valueOf(Math.round(value));
		}
		if (dateState.lastStepIndex > 0) {
			float change = value - toShownWeight(dateState.steps.get(dateState.lastStepIndex - 1).weight);
			data.note = (change > 0 ? "+" : "") + String.format(Locale.US, "%.1f", change);
			data.unit = unit;
		}
		data.active = !AppConfig.isoDateFormat.format(weight.timestamp).equals(AppConfig.isoDateFormat.format(selectedDate));
		return data;
	}

	private BmiData buildBmiData(WeightRecord weight) {
		BmiData data = new BmiData();
		float bmi = 0;
		if (weight != null && selectedMember != null && selectedMember.height > 0) {
			float height = selectedMember.height / 100f;
			bmi = weight.weight / (height * height);
		}
		data.note = String.format(Locale.US, "%.1f", bmi);
		return data;
	}

	/**
	 * This week's target, how far the last weight is from it, and the way done from the start
	 * weight to the target in percent.
	 */
	private GoalData buildGoalData(WeightRecord weight) {
		GoalData data = new GoalData();
		if (selectedMember == null || !selectedMember.weightGoal.active || selectedMember.weightGoal.endDate == null)
			return data;
		GoalRecord goal = selectedMember.weightGoal;
		data.active = true;
		FitUtils.calculateWeeklyTarget(goal);
		float current = weight != null ? weight.weight : goal.startWeight;
		data.title = FitUtils.formatMeasure(goal.targetWeightThisWeek, BodyMetric.Weight, this);
		float delta = current - goal.targetWeightThisWeek;
		GoalStatus status = GoalStatus.none;
		if ((goal.targetWeight <= goal.startWeight && current <= goal.targetWeightThisWeek)
				|| (goal.targetWeight > goal.startWeight && current >= goal.targetWeightThisWeek))
			status = GoalStatus.already;
		data.tag = FitUtils.formatGoalText(this, status, -delta);
		if (goal.targetWeight != goal.startWeight) {
			int progress = (int) ((current - goal.startWeight) * 100 / (goal.targetWeight - goal.startWeight));
			data.priority = Math.max(0, Math.min(100, progress));
		}
		return data;
	}

	/**
	 * The night before the day shown (21:00 to 21:00): one bar segment per sleep record, from the
	 * record before it (ten minutes before the first one) to the record, in minutes.
	 */
	private SleepData buildSleepData() {
		SleepData data = new SleepData();
		data.points = new ArrayList<Point>();
		data.stages = new ArrayList<Integer>();
		if (dateState.lastTimeIndex == -1)
			return data;
		Date end = new Date(selectedDate.getTime());
		end.setHours(21);
		end.setMinutes(0);
		end.setSeconds(1);
		Date start = new Date(end.getTime() - 86400000);
		ArrayList<SleepRecord> records = SyncFlow.dataManager.getSleepBetween(SyncFlow.getCurrentMemberId(), start, end);
		if (records.size() == 0)
			return data;
		long first = records.get(0).timestamp.getTime() - 10 * 60 * 1000;
		long previous = first;
		for (SleepRecord record : records) {
			data.points.add(new Point((int) ((previous - first) / 60000), (int) ((record.timestamp.getTime() - first) / 60000)));
			data.stages.add(record.score);
			previous = record.timestamp.getTime();
		}
		int minutes = (int) ((previous - first) / 60000);
		data.hours = minutes / 60;
		data.minutes = minutes % 60;
		return data;
	}

	/**
	 * Moves to the day before (-1) or after (1); the cards slide out, and the new day's cards
	 * slide in.
	 */
	void changeDay(int step) {
		int index = dateState.lastDateIndex + step;
		if (index < 0 || index > dateState.dates.size() - 1)
			return;
		refreshMode = RefreshMode.changeDate;
		selectDay(index);
		Animation out;
		if (step < 0) {
			out = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			out.setAnimationListener(new SlideLeftAnimationListener(this));
		} else {
			out = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			out.setAnimationListener(new SlideRightAnimationListener(this));
		}
		listView.startAnimation(out);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - touchDownX;
		float dy = ev.getY() - touchDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = ev.getX();
			touchDownY = ev.getY();
			touchState.startTime = ev.getEventTime();
			touchState.pointerCount = ev.getPointerCount();
			break;
		case MotionEvent.ACTION_MOVE:
			// Pulling down the list at its top pulls the refresh header; half the finger's way.
			if (pulling || (dy > Math.abs(dx) && dy > 20 && refreshableView.getCurrentStatus() != RefreshableView.STATUS_REFRESHING
					&& refreshableView.isAtTop())) {
				pulling = true;
				int offset = (int) Math.max(0, dy / 2);
				refreshableView.setCurrentStatus(offset > refreshableView.getHeaderHeight()
						? RefreshableView.STATUS_RELEASE_TO_REFRESH : RefreshableView.STATUS_PULL_TO_REFRESH);
				refreshableView.scrollHeader(offset);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			touchState.endTime = ev.getEventTime();
			touchState.elapsedTime = touchState.endTime - touchState.startTime;
			if (pulling) {
				pulling = false;
				if (refreshableView.getCurrentStatus() == RefreshableView.STATUS_RELEASE_TO_REFRESH) {
					refreshMode = RefreshMode.pullToRefresh;
					manualSyncStartTime = System.currentTimeMillis();
					refreshableView.startRefresh();
				} else {
					refreshableView.finishRefresh();
				}
				return true;
			}
			// A quick sideways swipe, not from the menu's edge, changes the day.
			if (touchState.pointerCount == 1 && touchState.elapsedTime < 1000 && touchDownX > 50
					&& Math.abs(dx) > 150 && Math.abs(dx) > 2 * Math.abs(dy)) {
				changeDay(dx < 0 ? 1 : -1);
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/*
	 * Sync
	 */

	/**
	 * The sync ended, failed or timed out: the header closes and the cards show the new data.
	 */
	void refreshDashboardView() {
		syncHandler.removeCallbacks(refreshTask);
		settingsHelper.dismiss();
		if (refreshMode == RefreshMode.pullToRefresh || refreshableView.getCurrentStatus() == RefreshableView.STATUS_REFRESHING)
			runOnUiThread(new HeaderRefreshRunnable(this));
		refreshMode = RefreshMode.none;
		loadDashboard();
	}

	/**
	 * The sync reached the cloud with an error: the banner tells whether the phone is offline
	 * (the data waits on the phone) or the server is busy.
	 */
	@Override
	protected void onDataChanged() {
		new Thread(new InternetCheckRunnable(this)).start();
	}

	/**
	 * Hides the banner (v is null when its 10 s are over).
	 */
	public void onDashboardTransparentClick(View v) {
		internetStatusLayout.setVisibility(View.GONE);
		transparentLayout.setVisibility(View.GONE);
		dashboardFrame.setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -1, 1F));
	}

	/**
	 * Member switched: the bands of the member shown before let go, and the notification
	 * listener connects the bands again.
	 */
	void reconnectDevices(boolean reconnect) {
		new DeviceStatusCheckRunnable(this).run();
		if (reconnect)
			new NotificationAccessRunnable(this).run();
	}

	void showReminder(String text) {
		if (text == null || text.length() == 0)
			return;
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton(R.string.string_ok, new DismissAlertListener(this)).create().show();
	}

	/**
	 * The band's records of the past days, which the sync just stored, come onto the cards.
	 */
	void loadWeeklyStats() {
		loadDashboard();
	}

	void logDebug(String message) {
		Log.d("DashboardActivity", message);
		FitUtils.logMessage(SyncFlow.getContext(), "[DashboardActivity], " + message);
	}

	/*
	 * Bands: firmware
	 */

	private ArrayList<DeviceInfoEntry> getBands() {
		ArrayList<DeviceInfoEntry> bands = new ArrayList<DeviceInfoEntry>();
		for (DeviceInfoEntry device : SyncFlow.dataManager.getUnsyncedDevices(SyncFlow.getCurrentMemberId())) {
			if (device.productLine.equals("MelriDor_CARE") || device.productLine.equals("MelriDor_CAREX")
					|| device.productLine.equals("MelriDor_CAREONE"))
				bands.add(device);
		}
		return bands;
	}

	private boolean hasBand() {
		return getBands().size() > 0;
	}

	private boolean isNotificationAccessGranted() {
		String listeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
		return listeners != null && listeners.contains(getPackageName());
	}

	/**
	 * A band left in its boot loader by a broken update is looked for, to offer the update again.
	 */
	private void startFirmwareDeviceScan() {
		for (DeviceInfoEntry band : getBands()) {
			try {
				if (new JSONObject(band.details).optBoolean("isUpdateingFirmware")) {
					firmwareDevice = band;
					deviceType = band.productLine;
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
						bluetoothAdapter.startLeScan(leScanCallback);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Offers the new band firmware while the band's ask counter (askUpdateDFU) lasts.
	 */
	void showFirmwareUpdateDialog() {
		firmwareDevice = null;
		for (DeviceInfoEntry band : getBands()) {
			if (band.productLine.equals(deviceType))
				firmwareDevice = band;
		}
		if (firmwareDevice == null)
			return;
		try {
			updatePromptCount = new JSONObject(firmwareDevice.details).optInt("askUpdateDFU", 3);
		} catch (JSONException e) {
			updatePromptCount = 3;
		}
		if (updatePromptCount <= 0)
			return;
		saveAskUpdateCount(--updatePromptCount);
		CheckBox askLater = new CheckBox(this);
		askLater.setText(R.string.string_dashboard_ask_later);
		askLater.setOnCheckedChangeListener(new StepCheckedChangeListener(this));
		new AlertDialog.Builder(this).setTitle(R.string.string_dialog_firmware_update_title)
				.setMessage(getString(R.string.string_layout_avaivable_firmware_for_update,
						deviceType.equals("MelriDor_CAREONE") ? "4" : "2.01.03"))
				.setView(askLater)
				.setPositiveButton(R.string.string_dialog_btn_firmware_update, new ClearAndDismissAltListener(this))
				.setNegativeButton(R.string.string_cancel, new DismissAlertListener(this)).create().show();
	}

	void saveAskUpdateCount(int count) {
		if (firmwareDevice == null)
			return;
		try {
			JSONObject details = new JSONObject(firmwareDevice.details);
			details.put("askUpdateDFU", count);
			firmwareDevice.details = details.toString();
			SyncFlow.dataManager.updateDevice(firmwareDevice, EditAction.modify);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	void startFirmwareUpdate() {
		if (firmwareDevice == null)
			return;
		startActivity(new Intent().setClass(this, CareFirmwareUpdateWarring.class)
				.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_), firmwareDevice.macAddress)
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", firmwareDevice.productLine)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/*
	 * App update
	 */

	void checkAppUpdate() {
		updateCheckPending = false;
		startService(new Intent(this, Check_Update_Service.class));
	}

	/**
	 * Downloads the new app into the app's files, under fileName, then hands it to the installer.
	 */
	void downloadApk(String url, String fileName) {
		try {
			File dir = getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir();
			apkDownload = new HttpDownload(System.currentTimeMillis(), new URL(url), 15000, 15000, null, 1,
					dir.getAbsolutePath(), true, -1);
			apkDownload.addObserver(new ApkDownloadObserver(this, new File(dir, fileName)));
			apkDownload.beginDownload();
		} catch (IOException e) {
			e.printStackTrace();
			if (progressDialog != null)
				progressDialog.dismiss();
		}
	}

	/*
	 * Share
	 */

	/**
	 * Shares the dashboard, its picture and the day's summary, to Facebook; with tip, only shows
	 * the tip that tells where the share button is.
	 */
	void showShareDialog(boolean tip) {
		if (tip) {
			sharePopup = new AlertDialog.Builder(this).setMessage(R.string.string_dashboard_share_tip)
					.setPositiveButton(R.string.string_ok, new DismissProgressListener(this))
					.setNegativeButton(R.string.string_dialog_button_no, new SaveTipDismissListener(this)).create();
			sharePopup.show();
			return;
		}
		String imagePath = null;
		try {
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, listView.getWidth()), Math.max(1, listView.getHeight()), Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			getWindow().getDecorView().getBackground().draw(canvas);
			listView.draw(canvas);
			File file = new File(getCacheDir(), "dashboard_share.png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			imagePath = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String text = getString(R.string.string_dashboard_share_text, AppConfig.dayFormat.format(selectedDate),
				shareValue(RecordType.steps), shareValue(RecordType.scales));
		sharePlatform = new FacebookPlatform(this);
		sharePlatform.initSdk();
		sharePlatform.getCustomPlatform().mClickListener.share(this,
				new SocializeEntity(text, imagePath != null ? new UMImage(imagePath) : null, null), null);
	}

	private String shareValue(com.melridor.fit.constant.RecordType type) {
		for (HashMap<String, Object> map : items) {
			DataItem item = (DataItem) map.get("Item");
			if (item.type == type && item instanceof StepsData)
				return String.valueOf(((StepsData) item).count);
			if (item.type == type && item instanceof ScaleData)
				return ((ScaleData) item).label + ((ScaleData) item).brand + " " + ((ScaleData) item).model;
		}
		return "-";
	}

	/*
	 * Dialogs
	 */

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2001:
			return new AlertDialog.Builder(this).setMessage(R.string.string_dialog_enable_notification_access)
					.setPositiveButton(R.string.string_ok, new NotificationSettingsClickListener(this))
					.setNegativeButton(R.string.string_cancel, new ConditionalRefreshListener(this)).create();
		case 2002:
			firmwareDialog = new AlertDialog.Builder(this).setTitle(R.string.string_dialog_firmware_update_title)
					.setMessage(R.string.string_dialog_firmware_update_waiting)
					.setPositiveButton(R.string.string_dialog_btn_firmware_update, new ClearAndDismissListener(this))
					.setNegativeButton(R.string.string_cancel, new DismissOnlyListener(this)).create();
			return firmwareDialog;
		case 2003:
			return new AlertDialog.Builder(this).setMessage(R.string.string_dashboard_app_update)
					.setPositiveButton(R.string.string_ok, new ApkDownloadListener(this))
					.setNegativeButton(R.string.string_cancel, new DismissPromptListener(this)).create();
		}
		return super.onCreateDialog(id);
	}
}
