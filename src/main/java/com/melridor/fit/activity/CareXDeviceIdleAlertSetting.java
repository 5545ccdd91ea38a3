/*
 * Edits the band's idle (sedentary) alert: on/off, the inactivity interval, and the daily start
 * and end times. onCreate picks the member's first MelriDor_CAREX entry, closes the screen if
 * there is none, and fills the views from the entry's details JSON. Three pickers share one
 * time-set listener, and pickerTarget records which value is being chosen. Leaving by the back key
 * or back button calls saveIdleSettings, which sends a range packet through CareXProfile when the
 * link is ready and schedules saveRunnable; otherwise it shows a sync-later dialog.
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

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CareXDeviceIdleAlertSetting extends BaseActivity {

    DeviceInfoEntry device = null;
    /**
     * Set by each click handler just before its picker opens, so the shared timeSetListener can
     * tell the interval, start and end apart.
     */
    IdleTimeTarget pickerTarget = IdleTimeTarget.none;
    boolean modified = false;
    boolean pendingSave = false;
    private TimePickerDialog.OnTimeSetListener timeSetListener = new IdleTimeSetListener(this);
    Handler handler = new Handler();
    /**
     * Posted 3000 ms after a range packet is written; any earlier pending post is removed first.
     */
    Runnable saveRunnable = new IdleAlertRefreshRunnable(this);
    private BroadcastReceiver dataReceiver = new CareXIdleAlertDataReceiver(this);

    private static IntentFilter dataIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_Care_X_DATA_Available");
        return intentFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caredeviceidlealertsetting);

        // The last argument is passed to ImageUtility.loadBitmap as given.
        Bitmap bitmap = ImageUtility.loadBitmap(this, R.drawable.health_bg_sedentary1, Bitmap.Config.ARGB_8888, 1);
        ((ImageView) findViewById(R.id.iv_idel_alert_pic)).setImageBitmap(bitmap);

        // The first entry with product line MelriDor_CAREX wins. If none matches, device stays null
        // and no receiver is registered.
        for (DeviceInfoEntry dev : SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId())) {
            if (dev.productLine.equals("MelriDor_CAREX")) {
                device = dev;
                break;
            }
        }

        // With no CAREX device, the screen closes right away; onResume and onPause check device,
        // so no receiver is ever registered.
        if (device == null) {
            finish();
            return;
        }

        try {
            JSONObject jsonDevice = new JSONObject(device.details);
            boolean isIdle = jsonDevice.optBoolean("idleAlertOnOff", false);
            ((ImageView) findViewById(R.id.tb_enable_idle_alert)).setSelected(isIdle);
            ((ImageView) findViewById(R.id.tb_enable_idle_alert)).setOnClickListener(new CareXIdleAlertToggleListener(this));

            // The three time labels are filled only when the alert is on; otherwise they keep
            // their layout text.
            if (isIdle) {
                int idleTime = jsonDevice.optInt("idleIntervalTimeStamp", 900);
                ((TextView) findViewById(R.id.tv_inactive_time)).setText(formatInterval(idleTime));
                int idleStartTime = jsonDevice.optInt("idleStartTimeStamp", 32400);
                ((TextView) findViewById(R.id.tv_start_time)).setText(formatClock(idleStartTime));
                int idleEndTime = jsonDevice.optInt("idleEndTimeStamp", 61200);
                ((TextView) findViewById(R.id.tv_end_time)).setText(formatClock(idleEndTime));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (device != null) {
            // Registered on every resume and unregistered on every pause.
            this.registerReceiver(dataReceiver, dataIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (device != null) {
            try {
                this.unregisterReceiver(dataReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Seconds to display text: 900 gives "15" plus the minute label, 3900 gives "1:05".
     */
    String formatInterval(int timestamp) {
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
     * Seconds since midnight to "H:MM": 61200 gives "17:00".
     */
    String formatClock(int timestamp) {
        final int hour = (timestamp) / 3600;
        final int minute = (timestamp % 3600) / 60;
        String minuteStr = String.valueOf(minute);
        if (minuteStr.length() == 1) {
            minuteStr = "0" + String.valueOf(minute);
        }
        return String.valueOf(hour) + ":" + minuteStr;
    }

    public void onIdleAlertIncativeClick(View view) {
        pickerTarget = IdleTimeTarget.Interval;
        // The picker opens at the current wall-clock time, not at the saved interval.
        IdleIntervalPickerDialog dialog = new IdleIntervalPickerDialog(this,
                this,
                timeSetListener,
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE),
                true);
        dialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void onIdleAlertStartTimeClick(View view) {

        try {
            pickerTarget = IdleTimeTarget.Start;
            JSONObject jsonDevice = new JSONObject(device.details);
            int savedInterval = jsonDevice.optInt("idleIntervalTimeStamp", 900);
            // latest start: 23:59 minus the interval
            int remainTime = 86340 - savedInterval;
            int remainHr = remainTime / 3600;
            int remainMin = (remainTime - remainHr * 60 * 60) / 60;
            IdleTimeRangePickerDialog dialog = new IdleTimeRangePickerDialog(this,
                    this,
                    timeSetListener,
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE),
                    true);
            dialog.setMaxTime(remainHr, remainMin);
            dialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            dialog.setCancelable(false);
            dialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onIdleAlertEndTimeClick(View view) {
        try {
            pickerTarget = IdleTimeTarget.End;
            JSONObject jsonDevice = new JSONObject(device.details);
            int savedInterval = jsonDevice.optInt("idleIntervalTimeStamp", 900);
            int savedStart = jsonDevice.optInt("idleStartTimeStamp", 32400);
            // The end must be at least start plus interval: the defaults give 32400 + 900 = 33300,
            // that is 9 h 15 min, the minimum end time.
            int limitTime = savedInterval + savedStart;
            int limitHr = limitTime / 3600;
            int limitMin = (limitTime - limitHr * 60 * 60) / 60;
            IdleTimeRangePickerDialog dialog = new IdleTimeRangePickerDialog(this,
                    this,
                    timeSetListener,
                    Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                    Calendar.getInstance().get(Calendar.MINUTE),
                    true);
            dialog.setMinTime(limitHr, limitMin);
            dialog.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            dialog.setCancelable(false);
            dialog.show();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackClick(View v) {
        saveIdleSettings();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is not passed to super.onKeyDown; only saveIdleSettings runs for it.
            saveIdleSettings();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Sends the stored idle settings to the band as one range packet. Times are stored in seconds
     * and sent in minutes as shorts: 32400, 61200 and 900 become 540, 1020 and 15. All seven
     * weekday bytes are 0x01, and the session id comes from the profile. The packet is built only
     * from device.details, so picked values must already be saved there. A JSON failure or a link
     * that is not ready shows the sync-later dialog instead.
     */
    private void saveIdleSettings() {
        if (CareXProfile.profile.isReady()  && CareXProfile.profile.isConnected() ) {
            try {
                modified = true;
                settingsHelper.show(false);
                handler.removeCallbacks(saveRunnable);

                JSONObject jsonDevice = new JSONObject(device.details);
                boolean idleAlert = jsonDevice.optBoolean("idleAlertOnOff", false);
                int enable = (idleAlert == false) ? 0x00 : 0x01;
                byte[] weekdayInfo = new byte[7];
                for (int i = 0; i < weekdayInfo.length; i++) {
                    weekdayInfo[i] = 0x01;
                }
                int startTime = jsonDevice.optInt("idleStartTimeStamp", 32400);
                int endTime = jsonDevice.optInt("idleEndTimeStamp", 61200);
                int interval = jsonDevice.optInt("idleIntervalTimeStamp", 900);
                byte[] rangeSetting = PacketBuilder.buildRangePacket(CareXProfile.profile.getSessionId(),
                        enable,
                        weekdayInfo,
                        (short)(startTime / 60),
                        (short)(endTime / 60),
                        (short)(interval / 60));
                CareXProfile.profile.writeCommand(rangeSetting);
                // The progress helper stays up until saveRunnable runs after 3 s.
                handler.postDelayed(saveRunnable, 3000);

            } catch (JSONException e) {
                showNeedSyncDialog();
            }
        } else {
            showNeedSyncDialog();
        }
    }

    final void showNeedSyncDialog() {
        // The dialog cannot be cancelled; its OK button is the only way out, handled by
        // CareXIdleAlertCancelListener.
        AlertDialog.Builder dialog = new AlertDialog.Builder(CareXDeviceIdleAlertSetting.this);
        dialog.setMessage(R.string.ids_dialog_needSyncCare_later);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.string_ok,
                new CareXIdleAlertCancelListener(this));
        dialog.show();
    }
}
