/*
 * Settings screen that lets the user pick metric or imperial units, switch reminders on or off and
 * open info screens, and that pushes the unit choice to the member's paired wearables before it
 * closes. onCreate finds at most one device per product line. onResume and onPause register and
 * unregister one broadcast receiver for each device found. Leaving the screen runs startSync,
 * which walks the devices in the order Care, CareX, CareOne. Each step either sends a command and
 * arms the shared timeoutRunnable on handler23, or clears its ok flag and moves on.
 * checkSyncAndExit then either closes the screen or shows a dialog.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melridor.command.PacketBuilder;
import com.melridor.command2.CareXSettings;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.ReminderNotifier;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity
{
	/**
	 * Each stays null when the member has no device of that product line, and a null device is
	 * skipped by every sync step and receiver call.
	 */
	private DeviceInfoEntry careDevice = null;
	private DeviceInfoEntry careXDevice = null;
	private DeviceInfoEntry careOneDevice = null;
	/**
	 * Reset to true by startSync, and set to false only by the matching skip method, so a device
	 * that is absent never blocks the exit.
	 */
	private boolean careOk = true;
	private boolean careXOk = true;
	private boolean careOneOk = true;
	
	/**
	 * Overwritten at the start of each sync step, so it always names the device currently being
	 * configured.
	 */
	String currentDeviceName = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_activity);

		// The initial check is set before the listeners are attached on the following lines, so
		// restoring the saved unit does not fire unitChangeListener.
		if(SyncFlow.unitSystem == UnitSystem.Metric) {
			(((RadioButton)findViewById(R.id.rb_UnitMetric))).setChecked(true);
		}
		else {
			(((RadioButton)findViewById(R.id.rb_UnitImperial))).setChecked(true);
		}
		
		(((RadioButton)findViewById(R.id.rb_UnitMetric))).setOnCheckedChangeListener(unitChangeListener);
		(((RadioButton)findViewById(R.id.rb_UnitImperial))).setOnCheckedChangeListener(unitChangeListener);
		
		// Each of the three loops keeps only the first entry whose productLine matches exactly;
		// any later duplicates of that line are ignored.
		ArrayList<DeviceInfoEntry> deviceList = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
		for (DeviceInfoEntry e : deviceList) {
			if (e.productLine.equals("MelriDor_CARE")) {
				careDevice = e;
				break;
			}
		}
		
		for (DeviceInfoEntry e : deviceList) {
			if (e.productLine.equals("MelriDor_CAREX")) {
				careXDevice = e;
				break;
			}
		}
		
		for (DeviceInfoEntry device : deviceList) {
			if (device.productLine.equals("MelriDor_CAREONE")) {
				careOneDevice = device;
				break;
			}
		}

        // reminder enable switch, shown only where reminders apply
		if (ReminderNotifier.isChineseLocale()) {
	        // Starts the toggle image in the saved reminder state; the switch row is shown only
	        // when isChineseLocale is true and is hidden otherwise.
	        boolean enabled = ReminderNotifier.isReminderEnabled();
	    	((LinearLayout) findViewById(R.id.reminder_setting)).setVisibility(View.VISIBLE);
	    	((ImageView) findViewById(R.id.tb_set_reminder)).setSelected(enabled);
	    	((ImageView) findViewById(R.id.tb_set_reminder)).setOnClickListener(new ReminderToggleListener(this));
		} else {
	    	((LinearLayout) findViewById(R.id.reminder_setting)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A field initializer runs when the activity is constructed, before onCreate, so this listener
	 * already exists when onCreate attaches it.
	 */
	CompoundButton.OnCheckedChangeListener unitChangeListener = new UnitChangeListener(this);	

	/**
	 * Row click handlers forward to the radio buttons, so a change still reaches
	 * unitChangeListener through setChecked.
	 */
	public void onUnitMetricClick(View v)
	{
		((RadioButton)findViewById(R.id.rb_UnitMetric)).setChecked(true);
	}
	
	public void onUnitImperialClick(View v)
	{
		((RadioButton)findViewById(R.id.rb_UnitImperial)).setChecked(true);
	}
	
	public void onServiceClick(View v) {
		startActivity(new Intent().setClass(this, ServiceInfoActivity.class));
	}
	
	public void onAboutClick(View v) {
		startActivity(new Intent().setClass(this, CopyRightActivity.class));
	}
	
	public void onFacebookLikeClick(View v) {
		Uri uri = Uri.parse("http://www.vendor.example/fbpage");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * The member rows are cleared first because onResume runs on every return to the screen, and
	 * rebuilding without clearing would duplicate them.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		((LinearLayout)findViewById(R.id.ll_member_list)).removeAllViews();
		((TextView)findViewById(R.id.tv_useraccount)).setText(UserProfileStore.getFullname(this));
		((TextView)findViewById(R.id.tv_useraccount)).setOnClickListener(new OwnerDataClickListener(this));
		// Entry 0 of familyMembers is shown through tv_useraccount, so only entries from index 1
		// onward become rows; a size of 1 leaves nothing to list and hides the panel.
		if(familyMembers.size() == 1) {
			((LinearLayout)findViewById(R.id.familymember_panel)).setVisibility(View.GONE);
			((ScrollView)findViewById(R.id.list_scroll)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.no_userdate_space)).setVisibility(View.INVISIBLE);
			((LinearLayout)findViewById(R.id.no_userdate_space2)).setVisibility(View.INVISIBLE);
		}
		else {
			((LinearLayout)findViewById(R.id.no_userdate_space)).setVisibility(View.GONE);
			((LinearLayout)findViewById(R.id.no_userdate_space2)).setVisibility(View.GONE);
			// With size 3, rows are built for indices 1 and 2, and each MemberDataClickListener
			// receives its own index.
			for(int i = 1; i < familyMembers.size(); i++) {
				TextView tv = new TextView(this);
				tv.setText(familyMembers.get(i).name);
				tv.setBackgroundResource(R.drawable.health_bg_grid_down);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				// Padding values are raw pixels, not dp.
				tv.setPadding(90, 25, 35, 20);
				tv.setOnClickListener(new MemberDataClickListener(this, i));
				((LinearLayout)findViewById(R.id.ll_member_list)).addView(tv);
			}
		}
		
		// Registration mirrors onPause exactly: a receiver is registered only for a device that
		// was found in onCreate.
		if(careDevice != null) {
			registerReceiver(mDataReceiver, makeCareDataFilter());
		}
		if(careXDevice != null) {
			registerReceiver(mCareXDataReceiver, makeCareXDataFilter());
		}
		if(careOneDevice != null) {
			registerReceiver(mCareOneDataReceiver, makeCareOneDataFilter());
		}
	}

	@Override
	protected void onPause() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, and that exception is swallowed here.
		if(careDevice != null) {
			try {
				unregisterReceiver(mDataReceiver);
			}
			catch (IllegalArgumentException e) {
			}
		}
		
		if(careXDevice != null) {
			try {
				unregisterReceiver(mCareXDataReceiver);
			}
			catch (IllegalArgumentException e) {
			}
		}
		
		if(careOneDevice != null) {
			try {
				unregisterReceiver(mCareOneDataReceiver);
			}
			catch (IllegalArgumentException e) {
			}
		}
		
		super.onPause();
	}

	@Override
	public void onBackClick(View v) {
		startSync();
	}
	
	/**
	 * For the back key, super is not called, so the default back handling never starts; the screen
	 * closes only through checkSyncAndExit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startSync();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts the chain at the first present device; with no devices all flags stay true, so
	 * checkSyncAndExit closes immediately.
	 */
	private void startSync()
	{
		careOk = true;
		careXOk = true;
		careOneOk = true;
		
		settingsHelper.show(false);
		if (careDevice != null) {
			syncCare();
		}
		else if (careXDevice != null) {
			syncCareX();
		}
		else if(careOneDevice != null) {
			syncCareOne();
		}
		else {
			checkSyncAndExit();
		}
	}
	
	/**
	 * Sends 0x00 for imperial and 0x01 otherwise; removing before posting keeps a single pending
	 * timeout. If the profile is not ready, the step is skipped at once.
	 */
	private void syncCare() {
		currentDeviceName = "MelriDor_CARE";
		if(CareProfile.profile.isReady()) {
			handler23.removeCallbacks(timeoutRunnable);
			CareProfile.profile.sendCommand(
					PacketBuilder.buildTargetPacket(
							CareProfile.profile.getSessionId(), 
							(SyncFlow.unitSystem == UnitSystem.Imperial) ? 0x00 : 0x01));
			handler23.postDelayed(timeoutRunnable, 3000);
		}
		else {
			skipCare();
		}
	}

	/**
	 * Package-visible, like the other final step methods, so classes in this package can advance
	 * the chain.
	 */
	final void skipCare() {
		careOk = false;
		syncCareXOrNext();
	}

	final void syncCareXOrNext() {
		if (careXDevice != null) {
			syncCareX();
		}
		else {
			syncCareOneOrNext();	
		}
	}

	private void syncCareX() {
		currentDeviceName = "MelriDor_CAREX";
		if (CareXProfile.profile.isReady()) {
			handler23.removeCallbacks(timeoutRunnable);
			CareXProfile.profile.sendCommand(
					PacketBuilder.buildTargetPacket(
							CareXProfile.profile.getSessionId(), 
							(SyncFlow.unitSystem == UnitSystem.Imperial) ? 0x00 : 0x01));
			handler23.postDelayed(timeoutRunnable, 3000);
		}
		else {
			skipCareX();
		}
	}

	final void skipCareX() {
		careXOk = false;
		syncCareOneOrNext();
	}
	
	final void syncCareOneOrNext() {
		if(careOneDevice != null) {
			syncCareOne();
		}
		else {
			finishSyncStep();
		}
	}
	
	/**
	 * Unlike the packet path, the unit here is 1 for metric and 2 otherwise. timeFormat in the
	 * device details defaults to true (1) when the key is missing, and false gives 2. If the JSON
	 * fails to parse, no time format is set but the command is still written. This step waits 5000
	 * ms instead of 3000.
	 */
	private void syncCareOne() {
		currentDeviceName = "MelriDor_CAREONE";
		if(BleController.isConnectionReady()) {
			handler23.removeCallbacks(timeoutRunnable);
			
			CareXSettings careXsettings = new CareXSettings();
			careXsettings.setUnit(SyncFlow.unitSystem == UnitSystem.Metric ? 1 : 2);
			try {
				JSONObject jObject = new JSONObject(careOneDevice.details);
				boolean is12 = jObject.optBoolean("timeFormat", true);
				careXsettings.setTimeFormat(is12 ? 1 : 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			BleController.writeFuncCommand(SetupCommands.setWearConfig(careXsettings));
			handler23.postDelayed(timeoutRunnable, 5000);
		}
		else {
			skipCareOne();
		}
	}
	
	final void skipCareOne() {
		careOneOk = false;
		finishSyncStep();
	}

	final void finishSyncStep() {
		checkSyncAndExit();
	}
	
	/**
	 * Dismisses the progress shown by startSync; only when every present device succeeded does it
	 * go straight to onBackPressed.
	 */
	private void checkSyncAndExit()
	{
		settingsHelper.dismiss();

		if (careOk && careXOk && careOneOk) {
			onBackPressed();
		}
		else {
			showSyncDialog();
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user has to press OK, whose listener receives this
	 * activity.
	 */
	private void showSyncDialog()
	{
        String cares = "";
        
        if (cares.length() != 0) cares += " ";
        
        cares += getString(R.string.ids_dialog_needSyncCare_later);
        
        new AlertDialog.Builder(this)
	        .setMessage(cares)
	        .setCancelable(false)
	        .setPositiveButton(R.string.string_ok, new BackPressDialogListener(this))
	        .show();
	}

	/**
	 * A no-argument Handler binds to the looper of the constructing thread, so the timeouts run on
	 * the UI thread.
	 */
	Handler handler23 = new Handler();
	/**
	 * One instance is shared by all three steps, which lets each step's removeCallbacks cancel the
	 * previous step's pending timeout.
	 */
	Runnable timeoutRunnable = new SettingDeviceRunnable(this);
	
	/**
	 * Each filter matches a single action string, paired with the receiver field of the same
	 * device.
	 */
	private static IntentFilter makeCareDataFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_DATA_Available");
		return intentFilter;
	}

	private static IntentFilter makeCareXDataFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_X_DATA_Available");
		return intentFilter;
	}
	
	private static IntentFilter makeCareOneDataFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_CareOne_DATA_Available_2");
		return intentFilter;
	}

	private BroadcastReceiver mDataReceiver = new SettingCareDataReceiver(this);

	private BroadcastReceiver mCareXDataReceiver = new SettingCareXDataReceiver(this);
	
	private BroadcastReceiver mCareOneDataReceiver = new SettingCareOneDataReceiver(this);
}
