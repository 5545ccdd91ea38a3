/*
 * Shows the paired care device's status and settings and starts manual syncs. On each resume it
 * reloads the device entry for the current member, fills the status rows and settings toggles from
 * its details JSON, and registers two broadcast receivers again. The toggle listeners, receivers,
 * timeout task and dialog button listeners are separate classes that are given this activity. A
 * manual sync arms a 30-second timeout on handler3, shows settingsHelper and runs
 * CareAndCloudRunnable on a new thread, or falls back to the reboot dialog when the profile is not
 * ready and connected.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.constant.AlertType;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.NotificationListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Detail screen for the MelriDor_CARE device. Its toggles and labels are filled from the JSON in
 * device.details, and a parse failure only logs and leaves that row as it was.
 */
public class CareDeviceDetailActivity extends BaseActivity {

	/**
	 * Ids for the managed dialogs built in onCreateDialog; showDialog passes them back as the
	 * switch key.
	 */
	private final int rebootDialogId = 1010;
	private final int removeDeviceDialogId = 1014;
	private final int firmwareUpdateDialogId = 1015;
    
	private static String logTag = "CareDeviceDetailActivity";
	/**
	 * Set by loadDevice and read by every setup method through device.details.
	 */
	DeviceInfoEntry device;
    /**
     * Cleared on resume, when a dialog takes over, and on cloud auth failure; set only when a
     * manual sync starts.
     */
    boolean syncing = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caredevicedetailactivity);

        ((ImageView)findViewById (R.id.img_caredevicedetail_device)).setImageResource (R.drawable.health_bg_m2m5_care);

        ((TextView)findViewById(R.id.tv_caredevicedetail_title)).setText(R.string.string_layout_deviceCareName);
        
		// Clearing the flag first means the onResume run from here does not also start a sync.
		if (AppConfig.bleConnected) {
			AppConfig.bleConnected = false;
            onResume();
        }
	}
	
	private static IntentFilter createCareIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_Device_Disconnected");
		intentFilter.addAction("Action_Care_Services_failed");
		intentFilter.addAction("Action_Care_Battery_DATA");
		intentFilter.addAction("Action_Care_DATA_Available");
		return intentFilter;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        syncing = false;

		loadDevice();

		// The flag is consumed here, so a connection reported before this resume triggers exactly
		// one automatic sync, with a null view.
		if (AppConfig.bleConnected) {
			AppConfig.bleConnected = false;
			onSyncClick(null);
        }

		refreshDeviceInfo ();

		setupAutoLightToggle ();
		
		setupBleAlertToggle ();
		
		setupIdleAlert ();
		
		setupAntPlusToggle ();

        setupTimeFormat();
		
		setupWristSide ();
		
		SyncFlow.setupAlarmClocks(device);
		
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed. This keeps repeated resumes from registering the same receiver twice.
		try {
			unregisterReceiver(careReceiver);
			unregisterReceiver(syncFlowReceiver);
		} catch (IllegalArgumentException e){
			
		}
		registerReceiver(careReceiver, createCareIntentFilter());
		registerReceiver(syncFlowReceiver, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
	}
	
	/**
	 * The member id comes from SyncFlow, so switching members changes which devices are scanned.
	 */
	final void loadDevice(){
		long userId = SyncFlow.getCurrentMemberId();
        
        List<DeviceInfoEntry> list = SyncFlow.dataManager.getDevicesById(userId);
        
        // The last MelriDor_CARE entry wins. With no match, device keeps its previous value.
        for (DeviceInfoEntry entry : list)
        	if (entry.productLine.equals("MelriDor_CARE"))
        		device = entry;
	}
	
	private void showFirmwareUpdateInfo(){
		try {
			// getString throws JSONException when the key is absent, so a missing version lands in
			// the catch and the banner keeps its last visibility.
			JSONObject deviceDetail = new JSONObject (device.details); 
			String serverFWVersion = deviceDetail.getString ("firmwareVersion");
			if (serverFWVersion==null || serverFWVersion.equalsIgnoreCase(""))return;
			// Compared as strings, for example "2.01.02" is below "2.01.03", which shows the
			// banner with 2.01.03 filled into the text.
			if(serverFWVersion.compareTo("2.01.03")<0){
				((LinearLayout)findViewById (R.id.fw_updateinfomation)).setVisibility (View.VISIBLE);
				((TextView)findViewById (R.id.tv_fw_version)).setText (String.format(getString (R.string.string_layout_avaivable_firmware_for_update),"2.01.03"));
			}else {
				((LinearLayout)findViewById (R.id.fw_updateinfomation)).setVisibility (View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	/**
	 * Each JSON read has its own try, so a bad details string skips the serial and firmware rows
	 * but the sync time, battery and connection rows still update.
	 */
	final void refreshDeviceInfo () {

		((TextView)findViewById (R.id.tv_connect_account)).setText (SyncFlow.getCurrentMember ().name);

		try {
            JSONObject deviceDetail = new JSONObject (device.details);

            ((TextView)findViewById (R.id.tv_serial_number)).setText (deviceDetail.optString ("serialNumber", "--"));
		} catch (JSONException e) {
			e.printStackTrace ();
		}

        ((TextView)findViewById (R.id.tv_connect_syncTime)).setText (FitUtils.formatRelativeDate (CareDeviceDetailActivity.this, device.lastSyncTime));
			
    	// The battery text is built from lastBatteryInfo: null or empty gives "-- %", "57" gives
    	// "57 %", and "-1" gives the charging text and icon. Any other value has to be an integer
    	// string, because Integer.parseInt throws NumberFormatException, which is not caught here.
    	String batteryValue;
    	if (device.lastBatteryInfo == null || device.lastBatteryInfo.length () == 0)
    		batteryValue = "-- %"; 
        else {
        	String tmpBattery  = device.lastBatteryInfo.trim ();
        	// -1 means the battery level can't be read while charging
        	if(Integer.parseInt (tmpBattery) == -1){
            	((ImageView)findViewById (R.id.img_battery)).setImageResource (R.drawable.health_icon_m1_battery_re);
        		batteryValue = getResources ().getString (R.string.string_layout_battery_charging);
        	}else{
        		batteryValue = tmpBattery + " %";
        	}
        }
    	((TextView)findViewById (R.id.tv_connect_battery)).setText (batteryValue);
    	
		try {
            JSONObject deviceDetail = new JSONObject (device.details);

            ((TextView)findViewById (R.id.tv_now_firmware_version)).setText (deviceDetail.optString ("firmwareVersion", "--"));
		} catch (JSONException e) {
			e.printStackTrace ();
		}
        
        // The connection row reflects the live profile state, not anything stored in device.
        if (CareProfile.profile.isConnected()){
			((TextView)findViewById (R.id.tv_care_connect_status)).setText (R.string.string_mydevice_status_connected);
			((ImageView)findViewById (R.id.ima_care_connect_status)).setImageResource (R.drawable.health_icon_ok);
		}else {
			((TextView)findViewById (R.id.tv_care_connect_status)).setText (R.string.string_mydevice_status_disconnected);
			((ImageView)findViewById (R.id.ima_care_connect_status)).setImageResource (R.drawable.health_icon_m1_warn);
		}
        
        // Runs last, so the update banner matches the details parsed above.
        showFirmwareUpdateInfo();
	}
	
	private void setupAutoLightToggle () {
		try {
			JSONObject deviceDetail = new JSONObject (device.details);

			// With no stored value the toggle shows as on.
			boolean enabled = deviceDetail.optBoolean ("switchAutoLightUp", true);			
			((ImageView)findViewById (R.id.tb_setautolight)).setSelected (enabled);
			((ImageView)findViewById (R.id.tb_setautolight)).setOnClickListener (new AutoLightToggleListener(this));
		} catch (JSONException e) {
    		e.printStackTrace ();
    	}
	}
	
	private void setupBleAlertToggle () {
		try {
			JSONObject deviceDetail = new JSONObject (device.details);

			// This one also defaults to on when the key is absent.
			boolean enabled = deviceDetail.optBoolean ("switchBLEAlert", true);
			((ImageView)findViewById (R.id.tb_setBleDisconnectAlert)).setSelected (enabled);
			((ImageView)findViewById (R.id.tb_setBleDisconnectAlert)).setOnClickListener (new BleAlertToggleListener(this));
		} catch (JSONException e) {
    		e.printStackTrace ();
    	}
	}
	
	private void setupIdleAlert () {
		try {
			JSONObject deviceDetail = new JSONObject (device.details);
			// When off, the rows are made INVISIBLE rather than GONE, so the layout keeps its
			// space, and the period and interval texts are cleared.
			if (deviceDetail.optBoolean ("idleAlertOnOff", false)) { 
				 ((LinearLayout)findViewById (R.id.ll_idlealter_title_enable)).setVisibility (View.VISIBLE); 
				 ((TextView)findViewById (R.id.tv_idlealter_title_disable)).setVisibility (View.INVISIBLE); 

     			 ((TextView)findViewById (R.id.ll_IdleAlert_period)).setText (formatTimeOfDay (deviceDetail.optInt ("idleStartTimeStamp", 32400)) + "~" + 
							formatTimeOfDay (deviceDetail.optInt ("idleEndTimeStamp", 61200)));
     			 ((TextView)findViewById (R.id.ll_IdleAlert_time)).setText (formatDuration (deviceDetail.optInt ("idleIntervalTimeStamp", 900)));
			}else {
				 ((LinearLayout)findViewById (R.id.ll_idlealter_title_enable)).setVisibility (View.INVISIBLE); 
				 ((TextView)findViewById (R.id.tv_idlealter_title_disable)).setVisibility (View.VISIBLE); 

                ((TextView)findViewById (R.id.ll_IdleAlert_period)).setText ("");
                ((TextView)findViewById (R.id.ll_IdleAlert_time)).setText ("");
            }
		} catch (JSONException e) {
    		e.printStackTrace ();
    	}
	}

	/**
	 * Expects seconds since midnight. Minutes are padded to two digits but hours are not, so 34200
	 * gives "9:30".
	 */
	private String formatTimeOfDay (int timeOfDay) {
		String hour = String.valueOf (timeOfDay / 3600);
		String minute  = String.valueOf ((timeOfDay % 3600) / 60);
		minute = (minute.length() == 1) ? ("0" + minute) : minute;
		
		return (hour + ":" + minute);
	}
	
	/**
	 * Under one hour only the minutes are shown with the localized unit, so 900 gives "15 " plus
	 * that unit. Otherwise it is hours and minutes, so 5400 gives "1:30".
	 */
	private String formatDuration (int duration) {
		String hour = String.valueOf (duration / 3600);
		String minute  = String.valueOf ((duration % 3600) / 60);
		minute = (minute.length() == 1) ? ("0" + minute) : minute;
		return (hour.equalsIgnoreCase ("0"))? (minute + " " + getString (R.string.string_layout_ids_minute)) : (hour + ":" + minute);
	}
	
	private void setupAntPlusToggle () {
		try {
			JSONObject deviceDetail = new JSONObject (device.details);
			
			// ANT+ defaults to off when the key is absent.
			boolean antPlus = deviceDetail.optBoolean ("switchANTPlus", false);
            ((ImageView)findViewById(R.id.tb_switchANTPlus)).setSelected(antPlus);				
            ((ImageView)findViewById(R.id.tb_switchANTPlus)).setOnClickListener(new AntPlusToggleListener(this));
		} catch (JSONException e) {
    		e.printStackTrace ();
    	}
	}

    private void setupTimeFormat () {
        try {
            JSONObject deviceDetail = new JSONObject (device.details);
            final RadioGroup timeFormatbutton = (RadioGroup) findViewById (R.id.rg_timeformat);
            // A true or missing value selects 24-hour, false selects 12-hour.
            if(deviceDetail.optBoolean ("timeFormat", true)){
                ((RadioButton) timeFormatbutton.findViewById(R.id.rb_24_format)).setChecked(true);
            } else {
                ((RadioButton) timeFormatbutton.findViewById(R.id.rb_12_format)).setChecked(true);
            }

            // The listener is attached after the initial check, so the first selection made here
            // does not reach it.
            timeFormatbutton.setOnCheckedChangeListener(new TimeFormatCheckedListener(this));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupWristSide () {
        try {
            JSONObject deviceDetail = new JSONObject (device.details);
            final RadioGroup wristButton = (RadioGroup) findViewById (R.id.rg_Wrist_worn_on);
            // A true value means the right wrist; a missing or false value selects the left.
            if(deviceDetail.optBoolean ("handedness", false)){
                 ((RadioButton) wristButton.findViewById(R.id.rb_Wrist_worn_Right)).setChecked(true);
            } else {
            	((RadioButton) wristButton.findViewById(R.id.rb_Wrist_worn_on_Left)).setChecked(true);
            }
            wristButton.setOnCheckedChangeListener(new HandednessCheckedListener(this));
    	} catch (JSONException e) {
    		e.printStackTrace ();
    	}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		// While settingsHelper is showing a sync is in progress, so the receivers stay registered
		// and replies that arrive during the pause are still handled.
		if(!settingsHelper.isShowing()){
			try {
				unregisterReceiver(careReceiver);
				unregisterReceiver(syncFlowReceiver);
			} catch (IllegalArgumentException e){
				
			}			
		} 
		
		// The timeout is always cancelled on pause, even when the receivers are kept.
		handler3.removeCallbacks (syncTimeoutTask);
	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(careReceiver);
			unregisterReceiver(syncFlowReceiver);
		} catch (IllegalArgumentException e){
			
		}
		// rebootDialog is static, so it is cleared here before another instance of this activity
		// can reach it.
		rebootDialog = null;
		super.onDestroy();
	}

    void logDebug (String message) {
        Log.d(logTag, message);
        // The message goes both to logcat and, prefixed with the tag, to FitUtils.logMessage.
        FitUtils.logMessage (SyncFlow.getContext (), "[" + logTag + "], " + message);
    }

	/**
	 * Created during field initialization, so it posts to the thread that builds the activity.
	 */
	Handler handler3 = new Handler();

	final void showRebootDialog () {
		syncing = false;
		settingsHelper.dismiss();
		// Managed dialogs are built by onCreateDialog only the first time an id is shown; later
		// calls show the cached dialog without running that case again.
		showDialog(rebootDialogId);
	}

	final void onCloudAuthFailed () {
		settingsHelper.dismiss();
		syncing = false;
		refreshDeviceInfo ();
		Toast.makeText (this, getString (R.string.string_connect_cloud_cookie_fail), Toast.LENGTH_SHORT).show();
	}
	
	public void onDisconnectClick (final View view) {
		try {
			JSONObject deviceDetail = new JSONObject (device.details);
			// optBoolean defaults to false, so with no flag stored the remove-device dialog is
			// shown.
			if(deviceDetail.optBoolean ("isUpdateingFirmware")==true)
				showDialog (firmwareUpdateDialogId);
			else
				showDialog (removeDeviceDialogId);
		}catch (JSONException e) {
			e.printStackTrace ();
		}
	}
	
	/**
	 * Field initializers run before onCreate, so both receivers exist before onResume first
	 * registers them.
	 */
	private BroadcastReceiver syncFlowReceiver = new SyncFlowReceiver(this);
	
	private BroadcastReceiver careReceiver = new DeviceDataReceiver(this);
	
	public void onSyncClick (final View view) {
		
		// Removing first keeps repeated taps from stacking timeouts; only the latest 30-second
		// deadline stays.
		handler3.removeCallbacks (syncTimeoutTask);
		handler3.postDelayed (syncTimeoutTask, 30000);
		com.umeng.a.b_2.a (this, "manually_sync");
		// Records the time of the manual sync attempt on a static field of DashboardActivity.
		DashboardActivity.lastManualSyncTime = System.currentTimeMillis ();
		
		syncing = true;
		settingsHelper.show(true);
		
        if (CareProfile.profile.isReady() && CareProfile.profile.isConnected()) {
        	// The work runs on a new thread, so it does not block the UI thread; settingsHelper
        	// stays up until something dismisses it.
        	new Thread (new CareAndCloudRunnable (this)).start ();
        } else {
            // showRebootDialog clears syncing and dismisses the helper that was shown just above.
            showRebootDialog ();
        }

        // Runs whether or not the sync started, using the details loaded on the last resume.
        showFirmwareUpdateInfo ();
	}

	public void onUpdateFirmware (View view) {
		// The mac address key comes from a string resource, and the device type is passed under a
		// fixed extra name.
		startActivity (
				new Intent ()
						.setClass (this, CareFirmwareUpdateWarring.class)
						.putExtra (getString(R.string._KEY_DEVICE_MAC_ADDRESS_), device.getMacAddress())
						.putExtra ("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", "MelriDor_CARE")
						.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
	
	public void onAlarmClicked (View view) {
		startActivity (
				new Intent ()
					.setClass(this, CareDeviceAlarmSetting.class)
					.putExtra("DeviceName", "MelriDor_CARE")
					.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public void onNotificationClicked (View view) {
		String listenerName = NotificationListener.class.getName();

		// The secure setting holds the enabled listener components as text, so a substring match
		// on this listener's class name counts as access granted.
		final String notifyString = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
		if (notifyString != null && notifyString.contains(listenerName)) {
			startActivity (new Intent ().setClass (this, CareNotificationSetting.class)
					.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP));
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder (this);
			builder.setMessage (R.string.string_dialog_enable_notification_access);
			builder.setPositiveButton (R.string.string_ok, new NotificationAccessClickListener(this));
			builder.setNegativeButton (R.string.string_cancel, new EmptyClickListener(this));
			AlertDialog dialog = builder.create ();
			dialog.show ();
		}		
	}

	public void onIdleAlertClicked (View view) {
		startActivity (new Intent ().setClass (this, CareDeviceIdleAlertSetting.class)
				.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}
	
	public void onBLEAlertClicked (View view) {
		startActivity (new Intent ().setClass (this, TipForFunction.class)
				.putExtra("TipSource", AlertType.BLE_ALERT)
				.putExtra("DeviceName", "MelriDor_CARE")
				.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	public void onAutoLightClicked (View view) {
		startActivity (new Intent ().setClass (this, TipForFunction.class)
				.putExtra("TipSource", AlertType.AUTO_LIGHT)
				.putExtra("DeviceName", "MelriDor_CARE")
				.addFlags (Intent.FLAG_ACTIVITY_SINGLE_TOP));
	}

	/**
	 * Posted on handler3 by onSyncClick and by the reboot dialog case, and removed in onPause.
	 */
	Runnable syncTimeoutTask = new ScanTimeoutRunnable(this);
    
    boolean syncTimedOut = false;
    /**
     * Static, so a reboot dialog from an earlier instance is dismissed when a new one is built.
     */
    static Dialog rebootDialog = null;
    
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

        switch (id) {
        // Building the reboot dialog also ends the sync state and arms a fresh 30-second timeout.
        case rebootDialogId :
        	settingsHelper.dismiss();
        	syncing = false;
        	
        	handler3.removeCallbacks (syncTimeoutTask);
        	handler3.postDelayed (syncTimeoutTask, 30000);
        	
        	// Any reboot dialog still held in the static field is dismissed before it is replaced.
        	if(rebootDialog!=null){rebootDialog.dismiss ();rebootDialog=null;}
        	rebootDialog = new AlertDialog.Builder (CareDeviceDetailActivity.this)                  
    	    .setTitle (R.string.ids_dialog_rebootbt_title)                  
    	    .setMessage (R.string.ids_dialog_rebootbt_msg)    	    
    	    .setPositiveButton (R.string.ids_dialog_rebootbt_btn_yes, new StartScanClickListener(this))
    	    .setNegativeButton (R.string.ids_dialog_rebootbt_btn_no, new ConfirmNoOpListener(this)).create ();
        	dialog = rebootDialog;
            break;
        case removeDeviceDialogId :
            AlertDialog.Builder builder = new AlertDialog.Builder (this);
            builder.setMessage (R.string.ids_dialog_removedevice_msg)
                    .setCancelable (false)
                    .setNegativeButton (R.string.string_dialog_button_no, new CancelSyncClickListener(this))
                    .setPositiveButton (R.string.string_dialog_button_yes, new UnpairDeviceClickListener(this));
            // builder.show() displays the dialog as soon as it is built and returns it as the
            // managed dialog for this id.
            dialog = builder.show ();
            break;
        case firmwareUpdateDialogId :
        	builder = new AlertDialog.Builder (this);
            builder.setMessage (R.string.ids_dialog_message_ondisconnect)
                    .setCancelable (false)
                    .setNegativeButton (R.string.string_dialog_button_yes, new CareDismissDialogClickListener(this))
                    .setPositiveButton (R.string.string_dialog_btn_firmware_update, new FirmwareUpdateClickListener(this));
            // This dialog is also non-cancelable, so the user has to choose one of its two
            // buttons.
            dialog = builder.show ();
            break;
        }

		// Stays null for an unknown id.
		return dialog;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
