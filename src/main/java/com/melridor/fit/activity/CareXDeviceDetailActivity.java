/*
 * Shows and edits the settings of the current member's MelriDor_CAREX band. On each resume it
 * picks the device entry from SyncFlow's data manager. It then fills the status block (account,
 * serial, last sync, battery, firmware, link state) and every settings control from the entry's
 * details JSON, and binds the toggle and radio listeners. A sync tap shows the progress helper,
 * arms a 30-second timeout, and either starts a cloud sync thread or falls back to the reboot
 * prompt when the CareXProfile link is not ready. Two broadcast receivers bring device and
 * sync-flow events back to this screen, and they stay registered across a pause while the progress
 * helper is showing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AlertType;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.NotificationListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for the single MelriDor_CAREX device of the current member. Every resume re-reads
 * the device entry and rebuilds all settings views from its details JSON.
 */
public class CareXDeviceDetailActivity extends BaseActivity {

	/**
	 * Tag used by logDebug for both the logcat line and the FitUtils log prefix.
	 */
	private static String logTag = "CareXDeviceDetailActivity";
    /**
     * Static, so it is shared by every instance of this screen; onCreateDialog dismisses any
     * previous one before building a new one, and onDestroy drops the reference.
     */
    static Dialog rebootDialog = null;
    /**
     * Dialog ids passed to showDialog and matched in the onCreateDialog switch; each must be
     * distinct.
     */
    final private int rebootDialogId = 1010;
    final private int removeDialogId = 1014;
    final private int disconnectDialogId = 1015;

    /**
     * Set by updateDeviceFromList; every setup method and refreshDeviceInfo parse device.details,
     * so it must be non-null before onResume reaches them.
     */
    DeviceInfoEntry device;
	/**
	 * Set true by onSyncClick and cleared by onResume, onRebootRequired, onCookieFailed and the
	 * reboot dialog branch.
	 */
	boolean syncing = false;

    Handler handler = new Handler();
	boolean reconnectPending = false;

	/**
	 * Both receivers are registered in onResume unless they are still registered. onPause
	 * unregisters them only when no sync is in progress; onDestroy always releases them.
	 */
	private BroadcastReceiver syncFlowReceiver = new CareXSyncFlowReceiver(this);
	private BroadcastReceiver deviceReceiver = new CareXDeviceDataReceiver(this);
	/**
	 * Tracks whether both receivers are currently registered, so onResume never registers them
	 * twice.
	 */
	private boolean receiversRegistered = false;

	/**
	 * Builds a fresh filter for the four CareX device actions that deviceReceiver listens to.
	 */
	private static IntentFilter deviceIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_X_Device_Disconnected");
		intentFilter.addAction("Action_Care_X_Services_failed");
		intentFilter.addAction("Action_Care_X_Battery_DATA");
		intentFilter.addAction("Action_Care_X_DATA_Available");
		return intentFilter;
	}

	/**
	 * Posted 30000 ms after a sync tap, and again when the reboot dialog is built; onPause removes
	 * it.
	 */
	Runnable syncTimeoutTask = new CareXScanTimeoutRunnable(this);

	/**
	 * Clears the local flag and closes the progress dialog before the reboot prompt appears.
	 */
	final void onRebootRequired()
	{
		syncing = false;
		settingsHelper.dismiss();

		showDialog(rebootDialogId);
	}

	/**
	 * Closes the progress helper and redraws the status block before telling the user the cloud
	 * cookie step failed.
	 */
	final void onCookieFailed()
	{
		settingsHelper.dismiss();
		syncing = false;
		refreshDeviceInfo();
		Toast.makeText(this,
				getString(R.string.string_connect_cloud_cookie_fail),
				Toast.LENGTH_SHORT).show();
	}
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caredevicedetailactivity);

        ImageView deviceImg = (ImageView) findViewById(R.id.img_caredevicedetail_device);
        deviceImg.setImageResource(R.drawable.health_bg_m2m5_carex);

        TextView deviceName = (TextView) findViewById(R.id.tv_caredevicedetail_title);
        deviceName.setText(R.string.string_layout_deviceCareXName);

        RelativeLayout hrmSetting = (RelativeLayout) findViewById(R.id.rl_caredevice_hrm);
        // The HRM settings row is hidden on this screen.
        hrmSetting.setVisibility(View.GONE);

        // consume the pending flag; the page is refreshed in onResume
        if (AppConfig.scanning) {
			AppConfig.scanning = false;
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
        syncing = false;

        // Must run first: every call below reads device.details.
        updateDeviceFromList();

        // The flag is consumed here, so a pending connection starts exactly one automatic sync on
        // this resume.
        if(AppConfig.bleConnected){
            AppConfig.bleConnected = false;
            onSyncClick(null);
        }
        refreshDeviceInfo();
        
        setupAutoLightToggle();
        setupBleAlertToggle();
        setupIdleAlert();
        setupAntPlusToggle();
        setupTimeFormat();
        setupWristSide();

        SyncFlow.setupAlarmClocks(device);
		// Receivers may still be registered if onPause skipped unregistering while the progress
		// helper was showing.
		if (!receiversRegistered) {
			this.registerReceiver(deviceReceiver, deviceIntentFilter());
			this.registerReceiver(syncFlowReceiver, new IntentFilter(
					"_SYNC_FLOW_BROADCAST_"));
			receiversRegistered = true;
		}
	}

    /**
     * The last entry with product line MelriDor_CAREX wins. If none matches, device keeps whatever
     * it held before.
     */
    final void updateDeviceFromList() {
        // The member's devices are scanned in list order, so a later matching entry replaces an
        // earlier one.
        List<DeviceInfoEntry> result = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
        for (DeviceInfoEntry dev : result)
        {
            if (dev.productLine.equals("MelriDor_CAREX"))
            {
                device = dev;
            }
        }
    }

    /**
     * Shows the firmware update panel when the stored version sorts below 2.01.03. The comparison
     * is on strings, character by character: for example "2.00.09" is less than "2.01.03", so the
     * panel becomes visible. getString throws when firmwareVersion is absent; the catch then
     * leaves the panel as it was, and an empty version also leaves it untouched.
     */
    private void updateFirmwareInfo() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            String ver = jsonDevice.getString("firmwareVersion");
        	if(ver != null && !ver.equalsIgnoreCase("")){
	            if( ver.compareTo("2.01.03") < 0){
	            	((LinearLayout)findViewById(R.id.fw_updateinfomation)).setVisibility(View.VISIBLE);
	            	((TextView)findViewById(R.id.tv_fw_version))
	                    .setText(String.format(getString(R.string.string_layout_avaivable_firmware_for_update), "2.01.03"));
	            } else{
	            	((LinearLayout)findViewById(R.id.fw_updateinfomation)).setVisibility(View.GONE);
	            }    		
        	}
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the status block from the member and device entry: account name, serial number,
     * relative last-sync time, battery, firmware version and link state. It ends with
     * updateFirmwareInfo, so the update panel is refreshed too. The details JSON is parsed twice,
     * and a parse failure only skips the text that depends on it.
     */
    final void refreshDeviceInfo() {
        TextView connectaccount = (TextView) findViewById(R.id.tv_connect_account);
        connectaccount.setText(SyncFlow.getCurrentMember().name);
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            ((TextView) findViewById(R.id.tv_serial_number)).setText(jsonDevice.optString("serialNumber", "--"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView syncTime = (TextView) findViewById(R.id.tv_connect_syncTime);
        String syncTimeStr = FitUtils.formatRelativeDate(this, device.lastSyncTime);
        syncTime.setText(syncTimeStr);

        // Battery text: a stored "85" becomes "85 %", while "-1" switches to the charging icon and
        // charging string. With no stored value, the " %" suffix is appended to "--".
        String batteryStr = "--";
        if (device.lastBatteryInfo != null && device.lastBatteryInfo.length() != 0) {
            batteryStr = device.lastBatteryInfo.trim();
            int batteryInt = Integer.parseInt(batteryStr);
            if (batteryInt == -1) {
                ImageView batteryImg = (ImageView) findViewById(R.id.img_battery);
                batteryImg.setImageResource(R.drawable.health_icon_m1_battery_re);
                batteryStr = getResources().getString(R.string.string_layout_battery_charging);
            }
            else {
                batteryStr = batteryStr + " %";
            }
        }else{
        	batteryStr = batteryStr + " %";
        }

        TextView battery = (TextView) findViewById(R.id.tv_connect_battery);
        battery.setText(batteryStr);

        try {
            jsonDevice = new JSONObject(device.details);
            ((TextView) findViewById(R.id.tv_now_firmware_version)).setText(jsonDevice.optString("firmwareVersion", "--"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Connection state is read live from the CareXProfile singleton, not from the device
        // entry.
        if (CareXProfile.profile.isConnected()) {
            TextView status = (TextView) findViewById(R.id.tv_care_connect_status);
            status.setText(R.string.string_mydevice_status_connected);
            ImageView statusImg = (ImageView) findViewById(R.id.ima_care_connect_status);
            statusImg.setImageResource(R.drawable.health_icon_ok);
        }
        else {
            TextView status = (TextView) findViewById(R.id.tv_care_connect_status);
            status.setText(R.string.string_mydevice_status_disconnected);
            ImageView statusImg = (ImageView) findViewById(R.id.ima_care_connect_status);
            statusImg.setImageResource(R.drawable.health_icon_m1_warn);
        }

        updateFirmwareInfo();
    }


    /**
     * Auto light defaults to on when the key is absent; the selected state of the image is the
     * toggle state. A new listener replaces the old one on each resume.
     */
    private void setupAutoLightToggle() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            ((ImageView) findViewById(R.id.tb_setautolight)).setSelected(jsonDevice.optBoolean("switchAutoLightUp", true));
            ((ImageView) findViewById(R.id.tb_setautolight)).setOnClickListener(new CareXAutoLightToggleListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The BLE disconnect alert also defaults to on when switchBLEAlert is missing from the
     * details.
     */
    private void setupBleAlertToggle() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            ((ImageView) findViewById(R.id.tb_setBleDisconnectAlert)).setSelected(jsonDevice.optBoolean("switchBLEAlert", true));
            ((ImageView) findViewById(R.id.tb_setBleDisconnectAlert)).setOnClickListener(new CareXBleAlertToggleListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows either the enabled block or the disabled title; INVISIBLE keeps their layout space.
     * With the defaults, the period reads "9:00~17:00" and the interval reads "15" plus the minute
     * label.
     */
    private void setupIdleAlert() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            boolean isIdle = jsonDevice.optBoolean("idleAlertOnOff", false);
            if (isIdle) {
                ((LinearLayout) findViewById(R.id.ll_idlealter_title_enable)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_idlealter_title_disable)).setVisibility(View.INVISIBLE);

                int startTime = jsonDevice.optInt("idleStartTimeStamp", 32400);
                int endTime = jsonDevice.optInt("idleEndTimeStamp", 61200);
                ((TextView) findViewById(R.id.ll_IdleAlert_period)).setText(formatClock(startTime) + "~" + formatClock(endTime));

                int idleTime = jsonDevice.optInt("idleIntervalTimeStamp", 900);
                ((TextView) findViewById(R.id.ll_IdleAlert_time)).setText(formatIdleDuration(idleTime));
            } else {
                ((LinearLayout) findViewById(R.id.ll_idlealter_title_enable)).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.tv_idlealter_title_disable)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ll_IdleAlert_period)).setText("");
                ((TextView) findViewById(R.id.ll_IdleAlert_time)).setText("");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns seconds since midnight into "H:MM" with the hour unpadded: 32400 gives "9:00", 33300
     * gives "9:15", 300 gives "0:05".
     */
    private String formatClock(int timestamp) {
        final int hour = (timestamp) / 3600;
        final int minute = (timestamp % 3600) / 60;
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + String.valueOf(minute);
        }
        return String.valueOf(hour) + ":" + minuteStr;
    }

    /**
     * Formats an interval in seconds: under an hour it gives minutes plus the minute label (900
     * gives "15 …"), otherwise "H:MM" (5400 gives "1:30"). Leftover seconds are dropped.
     */
    private String formatIdleDuration(int timestamp) {
        final int hour = (timestamp) / 3600;
        final int minute = (timestamp % 3600) / 60;
        String hourStr = String.valueOf(hour);
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + String.valueOf(minute);
        }
        if (hourStr.equalsIgnoreCase("0")) {
            return minuteStr + " " + getString(R.string.string_layout_ids_minute);
        } else {
            return hourStr + ":" + minuteStr;
        }
    }

    /**
     * ANT+ defaults to off, unlike the two toggles above.
     */
    private void setupAntPlusToggle() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            ((ImageView) findViewById(R.id.tb_switchANTPlus)).setSelected(jsonDevice.optBoolean("switchANTPlus", false));
            ((ImageView) findViewById(R.id.tb_switchANTPlus)).setOnClickListener(new CareXAntPlusToggleListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * timeFormat true means 24-hour and is the default; the matching radio button is checked
     * before the listener is attached.
     */
    private void setupTimeFormat() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            RadioGroup timeformat = (RadioGroup) findViewById(R.id.rg_timeformat);
            boolean timeformatDefault = jsonDevice.optBoolean("timeFormat", true);
            if (timeformatDefault) {
                RadioButton timeformat24 = (RadioButton) timeformat.findViewById(R.id.rb_24_format);
                timeformat24.setChecked(true);
            } else {
                RadioButton timeformat12 = (RadioButton) timeformat.findViewById(R.id.rb_12_format);
                timeformat12.setChecked(true);
            }

            timeformat.setOnCheckedChangeListener(new TimeFormatCheckListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * handedness true selects the right wrist; missing or false selects the left.
     */
    private void setupWristSide() {
        JSONObject jsonDevice;
        try {
            jsonDevice = new JSONObject(device.details);
            RadioGroup wristGroup = (RadioGroup) findViewById(R.id.rg_Wrist_worn_on);
            boolean wristValue = jsonDevice.optBoolean("handedness", false);

            if (wristValue) {
                RadioButton wristright = (RadioButton) wristGroup.findViewById(R.id.rb_Wrist_worn_Right);
                wristright.setChecked(true);
            } else {
                RadioButton wristleft = (RadioButton) wristGroup.findViewById(R.id.rb_Wrist_worn_on_Left);
                wristleft.setChecked(true);
            }

            wristGroup.setOnCheckedChangeListener(new HandednessCheckListener(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While the progress helper is showing, the receivers stay registered so sync results
        // still reach this screen after it pauses; receiversRegistered then stays true.
        if (!settingsHelper.isShowing()) {
            try {
                this.unregisterReceiver(deviceReceiver);
                this.unregisterReceiver(syncFlowReceiver);
            } catch (IllegalArgumentException e) {

            }
            receiversRegistered = false;
        }
        // The timeout is dropped on every pause, even while a sync keeps its receivers.
        handler.removeCallbacks(syncTimeoutTask);
    }

    @Override
    protected void onDestroy() {
        if (receiversRegistered) {
            try {
                this.unregisterReceiver(deviceReceiver);
                this.unregisterReceiver(syncFlowReceiver);
            } catch (IllegalArgumentException e) {

            }
            receiversRegistered = false;
        }
        // The static dialog reference is released so it does not outlive this activity.
        rebootDialog = null;
        super.onDestroy();
    }
    
    /**
     * Writes the message to logcat and, prefixed with the tag in brackets, to the FitUtils log.
     */
    void logDebug(String message)
    {
        Log.d(logTag,message);
        FitUtils.logMessage(SyncFlow.getContext(), "[" + logTag + "], " + message);
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
		processed = super.onKeyDown(keyCode, event);
		return processed;
	}


    public void onDisconnectClick(View view) {
        showDialog(removeDialogId);
    }
    
    /**
     * Also called from onResume with a null view.
     */
    public void onSyncClick(View view) {
    	// Removing first keeps a single pending timeout even after repeated taps.
    	handler.removeCallbacks(syncTimeoutTask);
    	handler.postDelayed(syncTimeoutTask, 30000L);
    	syncing = true;
    	settingsHelper.show(true);
    	// Without a ready and connected profile, the sync is abandoned: onRebootRequired closes
    	// the progress helper and shows the reboot prompt.
    	if (!(CareXProfile.profile.isReady()) || !(CareXProfile.profile.isConnected())) {
    		onRebootRequired();
    	}else{
    		// The cloud sync runs off the UI thread.
    		Thread t = new Thread(new CloudSyncRunnable(this));
        	t.start();
    	}      
        
        // Runs on both paths, right after the sync is started or refused.
        updateFirmwareInfo();
    }

    public void onUpdateFirmware(View view){
    	// Passes the device MAC address and the DFU device type to the firmware update warning
    	// screen.
    	startActivity(new Intent()
				.setClass(CareXDeviceDetailActivity.this,
						CareFirmwareUpdateWarring.class)
				.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_),
						device.getMacAddress())
				.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", "MelriDor_CAREX")
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onAlarmClicked(View view) {
        startActivity(new Intent()
                .setClass(
                        CareXDeviceDetailActivity.this,
                        CareXDeviceAlarmSetting.class)
                .putExtra("DeviceName",
                        "MelriDor_CAREX")
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onNotificationClicked(View view) {
        // The secure setting holds the enabled notification listener components as one string; a
        // substring match on NotificationListener's class name decides whether access is granted.
        String rawListeners = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
        if (rawListeners != null && rawListeners.contains(NotificationListener.class.getName())) {
            startActivity(new Intent()
                    .setClass(CareXDeviceDetailActivity.this,
                            CareXNotificationSetting.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            // Without listener access, the user is prompted, and the OK handler takes over from
            // there.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(R.string.string_dialog_enable_notification_access);
            dialog.setPositiveButton(R.string.string_ok,
                    new CareXNotificationAccessClickListener(this));
            dialog.setNegativeButton(R.string.string_cancel, new DeviceDetailNoOpClickListener(this));
            AlertDialog show = dialog.create();
            show.show();
        }
    }

    public void onIdleAlertClicked(View view) {
        startActivity(new Intent()
        	.setClass(CareXDeviceDetailActivity.this,
					CareXDeviceIdleAlertSetting.class)
        	.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onBLEAlertClicked(View view) {
        startActivity(new Intent()
        	.setClass(this, TipForFunction.class)
        	.putExtra("TipSource", AlertType.BLE_ALERT)
        	.putExtra("DeviceName", "MelriDor_CAREX")
        	.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onAutoLightClicked(View view) {
        startActivity(new Intent()
        	.setClass(this, TipForFunction.class)
        	.putExtra("TipSource", AlertType.AUTO_LIGHT)
        	.putExtra("DeviceName", "MelriDor_CAREX")
        	.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
		// The syncing flag and dialog are cleared here, yet the timeout is re-armed for another 30 s.
		case rebootDialogId:
            settingsHelper.dismiss();
			syncing = false;
            handler.removeCallbacks(syncTimeoutTask);
            handler.postDelayed(syncTimeoutTask, 30000L);
			if (rebootDialog != null) {
				rebootDialog.dismiss();
				rebootDialog = null;
			}
			rebootDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.ids_dialog_rebootbt_title)
					.setMessage(R.string.ids_dialog_rebootbt_msg)
					.setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes,
							new ResetDeviceClickListener(this))
					.setNegativeButton(R.string.ids_dialog_rebootbt_btn_no,
							new DeviceDetailCancelClickListener(this)).create();
			return rebootDialog;
            // Removal prompt: it cannot be cancelled by back or an outside tap. No goes to
            // StopScanClickListener, Yes to ClearPairingClickListener.
            case removeDialogId: {
                Dialog dialogRemove = new AlertDialog.Builder(this)
                        .setMessage(R.string.ids_dialog_removedevice_msg)
                        .setCancelable(false)
                        .setNegativeButton(R.string.string_dialog_button_no,
                                new StopScanClickListener(this))
                        .setPositiveButton(R.string.string_dialog_button_yes,
                                new ClearPairingClickListener(this)).show();
                return dialogRemove;
            }
            // Shown after a disconnect: one button dismisses, the other leads to a firmware
            // update.
            case disconnectDialogId: {
                Dialog dialogdisconnect = new AlertDialog.Builder(this)
                        .setMessage(R.string.ids_dialog_message_ondisconnect)
                        .setCancelable(false)
                        .setNegativeButton(R.string.string_dialog_button_yes,
                                new CareXDismissDialogClickListener(this))
                        .setPositiveButton(R.string.string_dialog_btn_firmware_update,
                                new CareXUpdateFirmwareClickListener(this)).show();
                return dialogdisconnect;
            }
        }
        return null;
    }

}
