/*
 * Serves as the common parent of the app's screens. Its onCreate creates the shared SyncFlow
 * database helpers and preferences if they are missing, registers a system-dialog receiver and
 * loads the unit setting. Its onResume refreshes the static familyMembers list that subclasses
 * read. Server results and raw device data reach subclasses through empty hook methods they
 * override, while each load*Data method hands a JSON payload to a task run on a new background
 * thread. Errors and messages are posted back to the UI thread, and the day-navigation clicks move
 * indices kept in DashboardActivity.dateState before calling refreshDisplay.
 */
package com.melridor.fit.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.melridor.fit.FitUtils;
import com.melridor.fit.ProgressDialogHelper;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.HealthDao;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.datamodel.OrmDatabaseHelper;
import com.melridor.fit.datamodel.SQLiteDatabaseHelper;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseActivity extends Activity {

	// 家庭成員清單

	public static ArrayList<MemberProfile> familyMembers = new ArrayList<MemberProfile>();

	/**
	 * Touch coordinates that subclasses such as BaseMenuActivity fill while tracking swipes.
	 */
	float downX = 0, upX = 0;
	float lastTouchX = 0, startX = 0;
	float downY = 0, upY = 0;

	/**
	 * Registered in onCreate, then unregistered and cleared in onDestroy, so it is live only
	 * between those two calls.
	 */
	SystemDialogReceiverRegistrar activityHelper = new SystemDialogReceiverRegistrar(this);
	ProgressDialogHelper settingsHelper = new ProgressDialogHelper(
			BaseActivity.this);

	protected Handler handler = new BaseActivityHandler(this);

	/**
	 * @param parseInt
	 *            數據類別代碼
	 * @param kindName
	 *            數據類別
	 * @param data
	 *            Byte陣列資料
	 */
	public void onRawData(int parseInt, String kindName, byte[] data) {

	}

	/**
	 * The empty hooks from here on do nothing unless a subclass overrides them.
	 */
	protected void onDataChanged() {

	}

	void onDownloadResult(final ArrayList<HashMap<String, String>> downloadedList) {

	}

	void onFlagResult(final Boolean flag) {

	}

	void onFlagResult2(final Boolean flag) {

	}

	void onFlagResult3(final Boolean flag) {

	}

	void onFlagResult4(final Boolean flag) {

	};

	void onLongResult(final Long flag) {

	}

	void onGet_setting(ArrayList<HashMap<String, String>> list) {

	}

	void onGet_measurements(ArrayList<HashMap<String, String>> list) {

	}

	void onGet_device_data(ArrayList<HashMap<String, String>> list) {

	}

	void onGet_reminders(ArrayList<HashMap<String, String>> list) {

	}

	void onGet_profile(ArrayList<HashMap<String, String>> list) {

	}

	void onGet_records(ArrayList<HashMap<String, String>> list) {

	}

	// Parse the family members and save them
	void saveFamilyMembers(final JSONObject result) {
		ArrayList<MemberProfile> profiles = FitUtils
				.parseMemberList(result);
		try {
			// Profiles are saved with EditAction.none, and a failure while saving is logged
			// through logError rather than thrown.
			SyncFlow.dataManager.saveMembers(profiles, EditAction.none);
		} catch (final Exception e) {
			BaseActivity.this.logError("onGet_family_member_profiles()", e, BaseActivity.this);
		}
	}

	void loadFamilyMemberData(final JSONObject data) {
		// Each loader starts a new thread per call, so calling one twice runs two tasks at once;
		// each task receives this activity and the payload.
		new Thread( new WeightDataTask(BaseActivity.this, data)).start();
	}

	public void onFamilyMemberDataFinished() {

	}

	
	void loadMeasurementData(final JSONObject data) {

		new Thread( new ActivityDataTask(BaseActivity.this, data)).start();
	}

	public void onMeasurementDataFinished() {

	}

	
	void loadDeviceData(final JSONObject data) {

		new Thread( new SleepDataTask(BaseActivity.this, data)).start();
	}

	public void onDeviceDataFinished() {
	}

	
	void loadSettingsData(final JSONObject data) {
		new Thread( new BloodPressureDataTask(BaseActivity.this, data)).start();
	}

	public void onSettingsDataFinished() {
	}

	
	void loadReminderData(final JSONObject data) {
		new Thread( new FamilyDevicesTask(BaseActivity.this, data)).start();
	}

	public void onReminderDataFinished() {
	}

	
	void loadProfileData(final JSONObject data) {
		new Thread( new FamilyMemberDataTask(BaseActivity.this, data)).start();
	}

	public void onProfileDataFinished() {
	}

	void showMessage(final String message) {
		// Posted with runOnUiThread, so it may be called from the loader threads.
		runOnUiThread( new ConnectionErrorLogTask(BaseActivity.this, message));
	}

	void logError(final String message, final Exception e, final Context context) {

		String errorMessage = null;
		// When both the exception and the context are present, the exception text is appended;
		// otherwise only the message follows the context's description.
		if (e != null && context != null)
			errorMessage = context.toString() + " onUNKNOW_ERROR : " + message
					+ " " + e.toString() + " ";
		else
			errorMessage = context.toString() + " onUNKNOW_ERROR : " + message;

		// Handing the message to runOnUiThread lets logError be called from background threads
		// such as the loaders.
		runOnUiThread(new ActivityErrorLogRunnable(this, e, errorMessage));
	}

	public BroadcastReceiver receiver = new ScaleBroadcastReceiver(this);
	

    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    }
	
	public void onScalesTomorrowClick(View v)
	{
		// Moves one step forward and clamps to the last index, and refreshDisplay runs only when
		// the index really moved. With three steps and the index at 2, it becomes 3, is set back
		// to 2 and nothing is redrawn; with an empty list the clamp sets it to -1.
		DashboardActivity.dateState.lastStepIndex ++;
		if(DashboardActivity.dateState.lastStepIndex>DashboardActivity.dateState.steps.size()-1)
			DashboardActivity.dateState.lastStepIndex = DashboardActivity.dateState.steps.size()-1;
		else
			refreshDisplay();
	}
	public void onScalesYesterdayClick(View v)
	{
		// Mirrors the forward case: the index is clamped at 0, and the display is refreshed only
		// if the index stayed in range.
		DashboardActivity.dateState.lastStepIndex--;
		if(DashboardActivity.dateState.lastStepIndex<0)
			DashboardActivity.dateState.lastStepIndex = 0;
		else
			refreshDisplay();
	}
	
	public void onBloodPressureTomorrowClick(View v)
	{
		// Uses the same clamping as the step navigation, applied to bodyRecords and lastBodyIndex.
		DashboardActivity.dateState.lastBodyIndex++;
		if(DashboardActivity.dateState.lastBodyIndex>DashboardActivity.dateState.bodyRecords.size()-1)
			DashboardActivity.dateState.lastBodyIndex = DashboardActivity.dateState.bodyRecords.size()-1;
		else
			refreshDisplay();
	}

	public void onBloodPressureYesterdayClick(View v)
	{
		DashboardActivity.dateState.lastBodyIndex--;
		if(DashboardActivity.dateState.lastBodyIndex<0)
			DashboardActivity.dateState.lastBodyIndex = 0;
		else
			refreshDisplay();
	}
	
	/**
	 * Empty here; screens that show the navigated records override it.
	 */
	public void refreshDisplay(){
		
	}
	
	public void onWhatClick(View v){
		startActivity(new Intent().setClass(this, DisplayWeightHelpActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the screen on while the window of any activity derived from this one is visible.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// These shared objects are created once by whichever activity starts first and reused
		// afterwards, and the application context keeps them from holding a reference to this
		// activity.
		if(SyncFlow.dataManager == null) {
			SyncFlow.dataManager = new HealthDao(getApplicationContext());
			SyncFlow.dataManager.open();
		}
		if(SyncFlow.ormHelper == null) {
			try {
				SyncFlow.ormHelper = new OrmDatabaseHelper(getApplicationContext());
			} catch (final SQLException e) {
				logError("onCreate", e, BaseActivity.this);
			}
		}
		if(SyncFlow.sqliteHelper == null) {
			try {
				SyncFlow.sqliteHelper = new SQLiteDatabaseHelper(getApplicationContext());
			} catch (final android.database.SQLException e) {
				logError("onCreate", e, BaseActivity.this);
			}
		}
		if (SyncFlow.preferences == null) {
			SyncFlow.preferences = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());
		}
		 activityHelper.setListener(new HomeKeyCallback(this));
		 activityHelper.register();
		// The stored value is a UnitSystem ordinal and must be in range; when the key is missing,
		// the Metric ordinal is used. This read depends on the preferences being set just above.
		SyncFlow.unitSystem = UnitSystem.values()[SyncFlow.preferences.getInt( "_KEY_SETTING_UNIT_",
				UnitSystem.Metric.ordinal())];
		
		System.gc();
	}

	protected void onDestroy() {
		// Undoes the register from onCreate; the field is then null, so the helper cannot be used
		// after destruction.
		activityHelper.unregister();
		activityHelper = null;
		System.gc();
		super.onDestroy();
	}

	public void onBackClick(View v) {
		onBackPressed();
	}
	public void onItemOrderClick(View v) {
		startActivity(new Intent().setClass(this, DashboardItemOrderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
	public void onItemAddClick(View v) {
		startActivity(new Intent().setClass(this, DashboardItemAddActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	protected void onResume() {
		super.onResume();

		// 刷新，確認家庭user
		BaseActivity.familyMembers = SyncFlow.dataManager.getUnsyncedMembers();
	}

	
}
