/*
 * Shows and edits the settings of the current member's MelriDor_CAREONE band, reading every value
 * from the JSON string in the device entry's details. onResume reloads the entry, redraws the
 * status, firmware, alert, time-format and wrist rows, and registers one receiver for device
 * events and one for sync-flow results. onPause unregisters them unless the settings progress
 * dialog is showing. A sync posts a 30-second timeout on handler7, shows the progress dialog and
 * runs a cloud sync task on a new thread when BLE is paired and connected; otherwise it shows a
 * reboot-Bluetooth prompt. The remove, firmware and reboot prompts are managed dialogs built in
 * onCreateDialog.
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
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.AlertType;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.NotificationListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for the current member's MelriDor_CAREONE device. Every setting shown is read from
 * the JSON string in device.details.
 */
public class CareOneDeviceDetailActivity extends BaseActivity {

    /* Instance Members */
    static Dialog rebootDialog = null;
    private static String logTag = "CareOneDeviceDetailActivity";
    /**
     * Ids passed to showDialog; onCreateDialog switches on them, so each must stay distinct from
     * the others.
     */
    private final int rebootDialogId = 1010;

    /**
     * Entry this screen works on, set by loadDevice. Every setup method parses its details string,
     * so it must be loaded before refreshDeviceInfo and the setup calls run.
     */
    DeviceInfoEntry device;
    /**
     * Task posted on handler7 30 seconds after a sync or a reboot prompt starts. Both paths remove
     * any pending copy before posting, so taps restart the countdown rather than queue more tasks.
     */
    Runnable syncTimeout;
    Handler handler7;
    /**
     * True while a sync started by onSyncClick is outstanding; cleared on each resume, when the
     * reboot prompt appears and on a cloud cookie failure.
     */
    boolean waitingForSync;
    boolean syncing = false;
    /**
     * removeDialogId is shown when no firmware update is in progress, firmwareDialogId while one
     * is.
     */
    private final int removeDialogId = 1014;
    private final int firmwareDialogId = 1015;

    /**
     * The receivers and the timeout task are built here with a reference to this activity, so they
     * exist before onResume first registers them.
     */
    public CareOneDeviceDetailActivity() {
        /* Initialize members */
        handler7 = new Handler();
        waitingForSync = false;
        syncFlowReceiver = new CareOneSyncFlowReceiver(this);
        deviceReceiver = new CareOneStatusReceiver(this);
        syncTimeout = new CareOneScanTimeoutTask(this);
    }

    /* Event Receivers */
    private BroadcastReceiver syncFlowReceiver;
    private BroadcastReceiver deviceReceiver;

    /* Bluetooth Receiver Filter Builder */
    private static IntentFilter buildDeviceFilter() {
        /* Instantiate an IntentFilter */
        IntentFilter _filter;

        // Only these four device actions reach deviceReceiver; sync results come in separately
        // through the _SYNC_FLOW_BROADCAST_ filter registered in onResume.
        _filter = new IntentFilter();

        _filter.addAction("Action_CareOne_Device_Disconnected");
        _filter.addAction("Action_CareOne_Services_failed");
        _filter.addAction("Action_CareOne_DATA_Available_2");
        _filter.addAction("Action_CareOne_DATA_Available_4");
        return _filter;
    }

    /* Event Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared care-device layout is reused: the CareOne picture and name are set, and the
        // automatic display and heart-rate rows are hidden.
        setContentView(R.layout.caredevicedetailactivity);
        ((ImageView) findViewById(R.id.img_caredevicedetail_device))
                .setImageResource(R.drawable.health_bg_m2m5_careone);
        ((TextView) findViewById(R.id.tv_caredevicedetail_title))
                .setText(R.string.string_layout_deviceCareOneName);
        ((RelativeLayout) findViewById(R.id.rl_caredevice_automaticdisplay))
        .setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.rl_caredevice_hrm))
        .setVisibility(View.GONE);

        // The flag is left set here; onResume follows onCreate and starts the sync for it.
    }

    @Override
    protected void onResume() {
        super.onResume();

        /* Initialize members */
        waitingForSync = false;

        /* Load device from database */
        loadDevice();

        // A set bleConnected flag means a sync is due. It is cleared first so the sync starts
        // once, and onSyncClick gets a null view, which it does not use. device must already be
        // loaded here because onSyncClick reads its details.
        if (AppConfig.bleConnected) {
            AppConfig.bleConnected = false;
            onSyncClick(null);
        }

        /* Refresh the layout */
        refreshDeviceInfo();
        // Each setup call parses device.details again; a parse failure only prints a stack trace
        // and leaves that row as it was.
        setupBleAlert();
        setupIdleAlert();
        setupTimeFormat();
        setupWristWorn();

        SyncFlow.setupAlarmClocks(device);

        /* Register the event receivers, still registered after a pause during a sync */
        try {
            // The receivers may still be registered if the last pause happened while the progress
            // dialog was showing, so they are removed first and registered again with the filters
            // below. unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that exception is ignored.
            unregisterReceiver(deviceReceiver);
            unregisterReceiver(syncFlowReceiver);
        } catch (IllegalArgumentException e) {

        }
        registerReceiver(deviceReceiver, buildDeviceFilter());
        registerReceiver(syncFlowReceiver, new IntentFilter(
                "_SYNC_FLOW_BROADCAST_"));
    }

    /**
     * Scans the current member's devices and keeps the last entry whose productLine is
     * MelriDor_CAREONE. With no match, device keeps whatever value it had before.
     */
    final void loadDevice() {

        /* Get the device info entries from database */
        List<DeviceInfoEntry> response = SyncFlow.dataManager
                .getDevicesById(
                        SyncFlow.getCurrentMemberId());

        for (DeviceInfoEntry _entry : response) {
            if (_entry.productLine.equals("MelriDor_CAREONE")) {
                device = _entry;
            }
        }
    }

    /**
     * Shows the update panel when the stored firmwareVersion sorts before the string "1" by
     * String.compareTo, which compares character by character. "0.9" is less and shows the panel,
     * while "1", "1.2" and "2" hide it. An empty version leaves the panel unchanged. A missing key
     * makes getString throw JSONException, which is only logged.
     */
    private void showFirmwareUpdateInfo() {
        JSONObject currentFirmwareVersion;
        try {
            currentFirmwareVersion = new JSONObject(device.details);
            String str = currentFirmwareVersion.getString("firmwareVersion");
            String newVerdion = "1";
            if (str != null) {
                if (!str.equalsIgnoreCase("")) {
                    // newVerdion is also put into the formatted message as the version that is
                    // available.
                    if (str.compareTo(newVerdion) < 0) {
                        ((LinearLayout) findViewById(R.id.fw_updateinfomation))
                        .setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.tv_fw_version))
                        .setText(String.format(
                                getString(R.string.string_layout_avaivable_firmware_for_update), newVerdion));
                    } else {
                        ((LinearLayout) findViewById(R.id.fw_updateinfomation))
                        .setVisibility(View.GONE);
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the account name, serial, last sync time, battery, firmware version and connection
     * status from the loaded entry and BleController, then updates the firmware panel. Serial and
     * firmware fall back to "--" when their key is absent. A details string that is not valid JSON
     * leaves those two texts unchanged.
     */
    final void refreshDeviceInfo() {
        ((TextView) findViewById(R.id.tv_connect_account)).setText(SyncFlow
                .getCurrentMember().name);

        try {
            ((TextView) findViewById(R.id.tv_serial_number)).setText(new JSONObject(device.details).optString("serialNumber","--"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        ((TextView) findViewById(R.id.tv_connect_syncTime))
                .setText(FitUtils.formatRelativeDate(
                        this, device.lastSyncTime));

        String lastBatteryInfo;

        // Null or empty battery text is shown as "--%"; a stored "85" becomes "85%".
        if ((device.lastBatteryInfo == null)
                || (device.lastBatteryInfo.length() == 0)) {
            lastBatteryInfo = "--";
        } else {
            lastBatteryInfo = device.lastBatteryInfo;
        }

        ((TextView) findViewById(R.id.tv_connect_battery))
                .setText(new StringBuilder(String.valueOf(lastBatteryInfo))
                        .append("%").toString());

        try {
            ((TextView) findViewById(R.id.tv_now_firmware_version)).setText(new JSONObject(device.details).optString("firmwareVersion","--"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // The status uses only isConnectionReady; pairing is not checked here, unlike in
        // onSyncClick.
        if (BleController.isConnectionReady()) {
            ((TextView) findViewById(R.id.tv_care_connect_status))
            .setText(R.string.string_mydevice_status_connected);
            ((ImageView) findViewById(R.id.ima_care_connect_status))
            .setImageResource(R.drawable.health_icon_ok);
        } else {
            ((TextView) findViewById(R.id.tv_care_connect_status))
            .setText(R.string.string_mydevice_status_disconnected);
            ((ImageView) findViewById(R.id.ima_care_connect_status))
            .setImageResource(R.drawable.health_icon_m1_warn);
        }

        showFirmwareUpdateInfo();

    }

    /**
     * The icon's selected state mirrors switchBLEAlert, which defaults to true when the key is
     * missing. The click listener is attached only if details parse.
     */
    private void setupBleAlert() {
        JSONObject myjson;
        try {
            myjson = new JSONObject(device.details);
            boolean bAlertbleDisconnected = myjson.optBoolean(
                    "switchBLEAlert", true);
            ((ImageView) findViewById(R.id.tb_setBleDisconnectAlert))
            .setSelected(bAlertbleDisconnected);
            ((ImageView) findViewById(R.id.tb_setBleDisconnectAlert))
            .setOnClickListener(new BleDisconnectAlertClickListener(
                    this));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Start and end are seconds from midnight and the interval is in seconds. Stored keys override
     * the defaults only when idleAlertOnOff is true; otherwise the disabled title shows and both
     * texts are cleared.
     */
    private void setupIdleAlert() {

        /* Defaults in seconds of the day: 09:00, 17:00 and 15 minutes */
        int idleStartTime = 32400;
        int idleEndTime = 61200;
        int idleIntervalTime = 900;
        JSONObject myjson;
        try {
            myjson = new JSONObject(device.details);
            if (myjson.optBoolean("idleAlertOnOff", false)) {
                ((LinearLayout) findViewById(R.id.ll_idlealter_title_enable))
                .setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_idlealter_title_disable))
                .setVisibility(View.INVISIBLE);

                idleStartTime = myjson.optInt("idleStartTimeStamp", idleStartTime);
                idleEndTime =     myjson.optInt("idleEndTimeStamp", idleEndTime);
                idleIntervalTime =    myjson.optInt("idleIntervalTimeStamp", idleIntervalTime);

                // With the defaults the period reads "9:00~17:00"; hours are not zero-padded.
                String start = formatClock(idleStartTime);
                String end   = formatClock(idleEndTime);

                String period = new StringBuilder(String.valueOf(start)).append(
                        "~").append(end).toString();
                ((TextView) findViewById(R.id.ll_IdleAlert_period)).setText(period);

                // 900 seconds gives "15 " plus the minute label, and 5400 gives "1:30".
                String interval = formatInterval(idleIntervalTime);
                ((TextView) findViewById(R.id.ll_IdleAlert_time)).setText(interval);

            } else {
                // idle alert disable
                ((LinearLayout) findViewById(R.id.ll_idlealter_title_enable))
                .setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.tv_idlealter_title_disable))
                .setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.ll_IdleAlert_period)).setText("");
                ((TextView) findViewById(R.id.ll_IdleAlert_time)).setText("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits seconds of the day into unpadded hours and two-digit minutes: 32400 gives "9:00",
     * 61200 gives "17:00" and 33300 gives "9:15". Leftover seconds are dropped by integer
     * division.
     */
    private String formatClock(int idleClock) {

        String hour = String.valueOf(idleClock/3600);
        String minEx = String.valueOf(idleClock%3600/60);
        if (minEx.length() == 1) {
            minEx = "0"+minEx;
        }
        return new StringBuilder(String.valueOf(hour)).append(":").append(minEx).toString();
    }

    /**
     * Under an hour it returns the padded minutes and the localized minute word. From an hour up
     * it returns "h:mm" with no unit, so 3600 gives "1:00".
     */
    private String formatInterval(int permit) {
        String hour = String.valueOf(permit / 3600);
        String min  = String.valueOf(permit % 3600 / 60);

        if (min.length() == 1) {
            min = "0" + min;
        }

        if (hour.equalsIgnoreCase("0")) {
            return new StringBuilder(String.valueOf(min))
            .append(" ").append(getString(R.string.string_layout_ids_minute)).toString();
        } else {
            return new StringBuilder(String.valueOf(hour)).append(":")
            .append(min).toString();
        }

    }

    /**
     * timeFormat true or missing selects 24-hour. On the first call the listener is attached after
     * the initial setChecked, so that call does not reach it. On later resumes the listener from
     * the previous call is already in place.
     */
    private void setupTimeFormat() {
        JSONObject myjson;
        try {
            myjson = new JSONObject(device.details);
            RadioGroup group = (RadioGroup) this
                    .findViewById(R.id.rg_timeformat);
            boolean _is24Hour = myjson.optBoolean("timeFormat", true);
            if (_is24Hour) {
                ((RadioButton) group.findViewById(R.id.rb_24_format))
                .setChecked(true);
            } else {
                ((RadioButton) group.findViewById(R.id.rb_12_format))
                .setChecked(true);
            }
            group.setOnCheckedChangeListener(new TimeFormatChangeListener(
                    this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void setupWristWorn() {
        JSONObject myjson;
        try {
            myjson = new JSONObject(device.details);
            RadioGroup group = (RadioGroup) this
                    .findViewById(R.id.rg_Wrist_worn_on);
            // handedness true selects the right wrist; missing or false selects the left.
            boolean _isRightHanded = myjson.optBoolean("handedness", false);
            if (_isRightHanded) {
                ((RadioButton) group.findViewById(R.id.rb_Wrist_worn_Right))
                .setChecked(true);
            } else {
                ((RadioButton) group.findViewById(R.id.rb_Wrist_worn_on_Left))
                .setChecked(true);
            }
            group.setOnCheckedChangeListener(new HandednessChangeListener(
                    this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * While the settings progress dialog shows, the receivers stay registered so results of the
     * running operation still arrive; onResume removes and re-registers them. The timeout callback
     * is removed on every pause, so a sync paused midway gets no timeout callback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /* Unregister the receivers */
        if (!settingsHelper.isShowing()) {
            try {
                unregisterReceiver(deviceReceiver);
                unregisterReceiver(syncFlowReceiver);
            } catch (IllegalArgumentException e) {

            }
        }
        handler7.removeCallbacks(syncTimeout);
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered in its own try, so a failure for one does not skip the
        // other. The static rebootDialog is cleared so it no longer refers to a dialog of this
        // destroyed activity.
        try {
            unregisterReceiver(deviceReceiver);
        } catch (IllegalArgumentException e) {

        }
        try {
            unregisterReceiver(syncFlowReceiver);
        } catch (IllegalArgumentException e) {

        }
        rebootDialog = null;
        super.onDestroy();
    }

    /* Utilities */
    void logMessage(String msg) {
        // Writes to logcat and passes the same message, prefixed with the tag, to
        // FitUtils.logMessage using the SyncFlow context.
        Log.d(logTag, msg);
        FitUtils.logMessage(SyncFlow.getContext(),
                "[" + logTag + "], " + msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Ends the waiting state and the progress dialog before asking the user to restart Bluetooth;
     * onSyncClick reaches it when BLE is not both paired and connected.
     */
    final void showRebootDialog() {
        waitingForSync = false;
        settingsHelper.dismiss();
        showDialog(rebootDialogId);
    }

    /**
     * Clears the progress dialog and the waiting state, redraws the rows from the current entry
     * and shows a short toast.
     */
    final void onCloudCookieFailed() {
        settingsHelper.dismiss();
        waitingForSync = false;
        refreshDeviceInfo();
        Toast.makeText(this, getString(R.string.string_connect_cloud_cookie_fail),
                Toast.LENGTH_SHORT).show();
    }

    /* Event Methods */
    public void onDisconnectClick(View view) {
        // While isUpdateingFirmware is true in details, the firmware dialog is shown instead of
        // the unpair prompt; a missing key counts as false.
        JSONObject mySerializeInfo;

        try {
            mySerializeInfo = new JSONObject(device.details);
            if (mySerializeInfo.optBoolean("isUpdateingFirmware")) {
                showDialog(firmwareDialogId);

            } else {
                showDialog(removeDialogId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Any earlier timeout is removed before the new 30-second one is posted. The cloud sync runs
     * on its own thread only when BLE is both paired and connected. showFirmwareUpdateInfo runs at
     * the end in both branches.
     */
    public void onSyncClick(View view) {

        handler7.removeCallbacks(syncTimeout);
        handler7.postDelayed(syncTimeout, 30000);
        waitingForSync = true;
        // Syncing is marked before the connection check; it is cleared again when the reboot
        // dialog is shown instead of a sync.
        settingsHelper.show(true);
        if (BleController.isPairingReady()
                && BleController
                .isConnectionReady()) {
            Thread sync = new Thread(new CareOneCloudSyncTask(this));
            sync.start();
        } else {
            showRebootDialog();
        }
        showFirmwareUpdateInfo();
    }

    /**
     * Passes the band's MAC address and device type to the firmware warning screen.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already at the top of the task.
     */
    public void onUpdateFirmware(View view) {
        startActivity(new Intent().setClass(this,
                CareFirmwareUpdateWarring.class).putExtra(
                        getString(R.string._KEY_DEVICE_MAC_ADDRESS_),
                        device.getMacAddress())
                        .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE",
                                "MelriDor_CAREONE").addFlags(
                                        Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onAlarmClicked(View v) {
        startActivity(new Intent().setClass(this,
                CareOneDeviceAlarmSetting.class).putExtra("DeviceName",
                "MelriDor_CAREONE").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onNotificationClicked(View v) {

        /* Check for Notification Access Permissions */
        String enabledNotificationListeners = Settings.Secure
                .getString(getContentResolver(),
                        "enabled_notification_listeners");

        // Settings.Secure keeps the enabled listeners as one string of component names. Access
        // counts as granted only if that string contains the NotificationListener class name; a
        // null string means no listener is enabled.
        boolean needsAccess = (enabledNotificationListeners == null // no list
                || !enabledNotificationListeners
                .contains(NotificationListener.class
                        .getName()));


        if (!needsAccess) {
            startActivity(new Intent().setClass(this,
                    CareOneNotificationSetting.class).addFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else {
            // Without access, a dialog asks the user to enable notification access. OK goes to
            // CareOneNotificationAccessClickListener and Cancel to EmptyCareOneClickListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.string_dialog_enable_notification_access);
            builder.setPositiveButton(R.string.string_ok,
                    new CareOneNotificationAccessClickListener(
                            this));
            builder.setNegativeButton(R.string.string_cancel,
                    new EmptyCareOneClickListener(this));

            builder.create().show();
        }

    }

    public void onIdleAlertClicked(View v) {
        startActivity(new Intent().setClass(this,
                CareOneDeviceIdleAlertSetting.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * The BLE alert and auto light rows open the same TipForFunction screen and differ only in the
     * TipSource extra.
     */
    public void onBLEAlertClicked(View v) {
        startActivity(new Intent().setClass(this,
                TipForFunction.class).putExtra("TipSource",
                        AlertType.BLE_ALERT).putExtra("DeviceName",
                                "MelriDor_CAREONE").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    public void onAutoLightClicked(View v) {
        startActivity(new Intent().setClass(this,
                TipForFunction.class).putExtra("TipSource",
                        AlertType.AUTO_LIGHT).putExtra("DeviceName",
                                "MelriDor_CAREONE").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * With managed dialogs, showDialog calls this the first time an id is shown and reuses the
     * returned dialog for later calls with that id. Setup placed here therefore runs once per id,
     * and an unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {

        case rebootDialogId:
            // REBOOT

            settingsHelper.dismiss();

            // The reboot prompt ends the waiting state and restarts the 30-second countdown from
            // the moment the prompt is built.
            waitingForSync = false;

            handler7.removeCallbacks(syncTimeout);
            handler7.postDelayed(syncTimeout, 30000);

            // Any earlier prompt held in the static field is dismissed first, so only the newest
            // reboot dialog stays referenced.
            if (rebootDialog != null) {
                rebootDialog.dismiss();
                rebootDialog = null;
            }

            rebootDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.ids_dialog_rebootbt_title)
            .setMessage(
                    R.string.ids_dialog_rebootbt_msg)
                    .setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes,
                            new CareOneConnectClickListener(
                                    this))
                                    .setNegativeButton(R.string.ids_dialog_rebootbt_btn_no,
                                            new EmptyCareOneDialogClickListener(
                                                    this)).create();

            dialog = rebootDialog;

            break;


        // The unpair prompt cannot be cancelled by back or outside touch. No goes to
        // ConnectRetryClickListener and Yes to DeviceUnpairClickListener. Builder.show() creates
        // the dialog, displays it and returns it.
        case removeDialogId:
            // Un-pair

            dialog = new AlertDialog.Builder(this)
            .setMessage(
                    R.string.ids_dialog_removedevice_msg)
                    .setCancelable(false)

                    .setNegativeButton(R.string.string_dialog_button_no,
                            new ConnectRetryClickListener(
                                    this))

                                    .setPositiveButton(
                                            R.string.string_dialog_button_yes,
                                            new DeviceUnpairClickListener(
                                                    this)).show();
            break;

        // Used while firmware is updating. The negative button, labelled yes, goes to
        // CareOneDismissClickListener. The positive button, labelled for firmware update, goes to
        // UpdateFirmwareClickListener.
        case firmwareDialogId:
            // Un-pair when Updating

            dialog = new AlertDialog.Builder(this)
            .setMessage(
                    R.string.ids_dialog_message_ondisconnect)
                    .setCancelable(false)

                    .setNegativeButton(R.string.string_dialog_button_yes,
                            new CareOneDismissClickListener(
                                    this))

                                    .setPositiveButton(
                                            R.string.string_dialog_btn_firmware_update,
                                            new UpdateFirmwareClickListener(
                                                    this)).show();

            break;

        default:
            break;
        }

        return dialog;
    }

}
