/*
 * Edits the idle alert of the current member's MelriDor_CAREONE band: on or off, a start and end
 * time of day, and a repeat interval, all stored in the device entry's details JSON as seconds.
 * onCreate loads the first matching entry, finishes at once when there is none, and shows the
 * stored values. The time pickers share one listener, and pickerTarget records which field the
 * next chosen time is for. Leaving by the back button or back key writes the stored settings to
 * the band over BLE, shows a progress dialog and posts a 5-second timeout. The receiver for
 * Action_CareOne_DATA_Available_2 is registered only between onResume and onPause.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.command2.IdleAlertData;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareOneDeviceIdleAlertSetting extends BaseActivity {

    /* Instance Members */
    DeviceInfoEntry device = null;
    /**
     * Tells the shared timeSetListener which field the picked time is for. Each click handler sets
     * it just before its picker opens.
     */
    IdleAlertTimeField pickerTarget = IdleAlertTimeField.none;
    /**
     * Set true once a save to the band starts.
     */
    boolean exiting = false;
    boolean finished = false;

    /* Idle Alert TimePickers */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new CareOneIdleAlertTimeSetListener(this);

    Handler handler8 = new Handler();
    /**
     * Posted 5 seconds after a settings write; removed before each new write, so only the latest
     * one is pending.
     */
    Runnable saveTimeout = new IdleAlertTimeoutTask(this);

    /* BroadcastReceiver */
    private BroadcastReceiver deviceReceiver = new CareOneIdleAlertDataReceiver(this);

    /* Bluetooth Receiver IntentFilter Builder */
    private static IntentFilter buildDeviceFilter() {

        IntentFilter _filter;
        _filter = new IntentFilter();

        _filter.addAction("Action_CareOne_DATA_Available_2");
        return _filter;
    }

    /* Event Methods */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.caredeviceidlealertsetting);
        /* Set the title icon. */
        ((ImageView) findViewById(R.id.iv_idel_alert_pic))
                .setImageBitmap(ImageUtility.loadBitmap(this,
                                R.drawable.health_bg_sedentary1, Bitmap.Config.ARGB_8888,
                                1));

        /* Get the device entry. */
        List<DeviceInfoEntry> response = SyncFlow.dataManager
                .getDevicesById(
                        SyncFlow.getCurrentMemberId());

        /* Get the device entry. */
        for (DeviceInfoEntry _entry : response) {
            // Unlike the detail screen, this keeps the first matching entry.
            if (_entry.productLine.equals("MelriDor_CAREONE")) {
                device = _entry;
                break;
            }
        }

        // Without a CareOne entry the screen closes. onResume and onPause both check device for
        // null, so the receiver is not registered in that case.
        if (device == null) {
            finish();
            return;
        }

        /* Get Device Configuration. */
        JSONObject mySerializeInfo;
        try {
            mySerializeInfo = new JSONObject(device.details);
            boolean idleAlertOnOff = mySerializeInfo.optBoolean(
                    "idleAlertOnOff", false);

            ((ImageView) findViewById(R.id.tb_enable_idle_alert))
            .setSelected(idleAlertOnOff);

            ((ImageView) findViewById(R.id.tb_enable_idle_alert))
            .setOnClickListener(new CareOneIdleAlertToggleListener(this));

            // The interval and time texts are filled only when the alert is enabled; otherwise
            // they keep the layout's text.
            if (idleAlertOnOff) {
                /* Load the interval. */
                int interval = mySerializeInfo.optInt(
                        "idleIntervalTimeStamp", 900);
                String _formatInterval = formatInterval(interval);

                ((TextView) findViewById(R.id.tv_inactive_time))
                .setText(_formatInterval);

                /* Load the start time. */
                int start = mySerializeInfo.optInt("idleStartTimeStamp",
                        32400);
                ((TextView) findViewById(R.id.tv_start_time))
                        .setText(formatClock(start));

                /* Load the end time. */
                int end = mySerializeInfo.optInt("idleEndTimeStamp",
                        61200);

                ((TextView) findViewById(R.id.tv_end_time))
                        .setText(formatClock(end));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        if (device != null) {

            /* Register the event receivers */
            registerReceiver(deviceReceiver, buildDeviceFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (device != null) {
            try {
                unregisterReceiver(deviceReceiver);
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    /**
     * Same format as the detail screen: 900 gives "15 " plus the minute label, and 5400 gives
     * "1:30".
     */
    String formatInterval(int interval) {

        String hours = String.valueOf(interval / 3600);
        String mins = String.valueOf(interval % 3600 / 60);
        if (mins.length() == 1) {
            mins = "0" + mins;
        }

        return hours.equalsIgnoreCase("0") ? new StringBuilder(
                String.valueOf(mins)).append( " ").append(getString(R.string.string_layout_ids_minute))
                .toString() : new StringBuilder(String.valueOf(hours)).append(":")
                .append(mins).toString();
    }

    /**
     * 32400 gives "9:00" and 61200 gives "17:00"; the hour is not padded.
     */
    String formatClock(int time) {

        String hours = String.valueOf(time / 3600);
        String mins = String.valueOf(time % 3600 / 60);
        if (mins.length() == 1) {
            mins = "0" + mins;
        }
        return new StringBuilder(String.valueOf(hours)).append(":").append(mins)
                .toString();
    }


    public void onIdleAlertIncativeClick(View view) {

        /* Display the inactive time picker dialog. */
        pickerTarget = IdleAlertTimeField.Interval;

        // Opens a quarter-hour picker in 24-hour mode at the current time, not at the stored
        // interval; back cannot cancel it.
        CareOneQuarterHourTimePickerDialog _mQuarterHour = new CareOneQuarterHourTimePickerDialog(
                this, this,
                timeSetListener,
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE), true);

        _mQuarterHour.setTitle(getString(R.string.string_dialog_alarm_setting_time));
        _mQuarterHour.setCancelable(false);
        _mQuarterHour.show();

    }

    public void onIdleAlertStartTimeClick(View view) {
        try {

            pickerTarget = IdleAlertTimeField.Start;

            JSONObject mySerializeInfo;
            // Details are read on each open so the limit uses the latest stored interval. Invalid
            // JSON skips the picker, but pickerTarget has already changed.
            mySerializeInfo = new JSONObject(device.details);

            int idleIntervalTime = mySerializeInfo.optInt(
                    "idleIntervalTimeStamp", 900);

            // 86340 seconds is 23:59
            int max = (86340 - idleIntervalTime);
            // The latest allowed start leaves one interval before 23:59. With a 900-second
            // interval, max is 85440, which gives 23:44.
            int mHour = max  / (60 * 60);
            int mMin =  (max - mHour * 60 * 60) / 60;
            BoundedTimePickerDialog timePickDialog = new BoundedTimePickerDialog(this,
                    this, timeSetListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                    true);
            timePickDialog.setStartLimit(mHour, mMin);
            timePickDialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            timePickDialog.setCancelable(false);
            timePickDialog.show();

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    public void onIdleAlertEndTimeClick(View view) {
        try {
            pickerTarget = IdleAlertTimeField.End;

            JSONObject mySerializeInfo;
            mySerializeInfo = new JSONObject(device.details);

            int idleIntervalTime = mySerializeInfo.optInt(
                    "idleIntervalTimeStamp", 900);
            int idleStartTime = mySerializeInfo.optInt(
                    "idleStartTimeStamp", 32400);
            // The earliest allowed end is start plus one interval: 32400 + 900 = 33300, which
            // gives 9:15. The picker still opens at the current time.
            int mHour = (idleIntervalTime + idleStartTime)  / (60 * 60);
            int mMin =  (idleIntervalTime + idleStartTime - mHour * 60 * 60) / 60;
            BoundedTimePickerDialog timePickDialog = new BoundedTimePickerDialog(this,
                    this, timeSetListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE),
                    true);
            timePickDialog.setEndLimit(mHour, mMin);
            timePickDialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            timePickDialog.setCancelable(false);
            timePickDialog.show();

        } catch (JSONException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick(View view) {
        // Tapping back saves rather than leaving directly.
        saveSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The back key is not passed to the superclass, so it only starts saveSettings; other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSettings();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void saveSettings() {
        // Writes only when BLE is paired and connected. Otherwise, or if details do not parse, the
        // user is told that a sync is needed.
        if (BleController.isPairingReady()
                && BleController
                .isConnectionReady()) {
            /* Save the Idle Alert Settings to device. */
            try {
                /* Set exiting to true */
                exiting = true;

                // The progress dialog shows before the write.
                settingsHelper.show(false);

                handler8.removeCallbacks(saveTimeout);

                JSONObject mySerializeInfo;
                mySerializeInfo = new JSONObject(device.details);

                IdleAlertData idleAlertData = new IdleAlertData();

                int idleStartTime = mySerializeInfo.optInt(
                        "idleStartTimeStamp", 32400);
                int idleEndTime = mySerializeInfo.optInt(
                        "idleEndTimeStamp", 61200);
                int idleIntervalTime = mySerializeInfo.optInt(
                        "idleIntervalTimeStamp", 900);
                // Seconds are split into hours and minutes: 32400 becomes 9 and 0, 61200 becomes
                // 17 and 0, and 900 becomes 15 interval minutes. Leftover seconds are dropped.
                idleAlertData.setStartHour(idleStartTime / 60 / 60);
                idleAlertData.setStartMinute(idleStartTime % 3600 / 60);
                idleAlertData.setEndHour(idleEndTime / 60 / 60);
                idleAlertData.setEndMinute(idleEndTime % 3600 / 60);
                idleAlertData.setIntervalMinutes(idleIntervalTime / 60);
                idleAlertData.setEnabled(mySerializeInfo.optBoolean(
                        "idleAlertOnOff", false));

                // The command is built from the stored details, not from the texts on screen.
                BleController.writeFuncCommand(SetupCommands.setDeviceSettings(idleAlertData));

                /* Set a timeout scenario. */
                handler8.postDelayed(saveTimeout, 5000);

            } catch (JSONException ex) {
                showSyncRequiredDialog();
            }
        } else {
            showSyncRequiredDialog();
        }
    }

    /**
     * The dialog cannot be cancelled; OK goes to CareOneIdleAlertCancelListener.
     */
    final void showSyncRequiredDialog() {
        new AlertDialog.Builder(this)
        .setMessage(
                R.string.ids_dialog_needSyncCare_later)
                .setCancelable(false)

                .setPositiveButton(R.string.string_ok,
                        new CareOneIdleAlertCancelListener(
                                this)).show();
    }
}
