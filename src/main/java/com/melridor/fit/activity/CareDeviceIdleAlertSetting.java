/*
 * Lets the user view and change the idle alert of the current member's first device whose product
 * line matches the value checked in onCreate, and sends those settings to that device when the
 * screen is left. onCreate finds the device, closes the activity if there is none, and fills the
 * toggle and three time fields from the JSON in its details. Each click handler sets alertMode and
 * then opens a picker wired to the shared timeSetListener. The data receiver is registered between
 * onResume and onPause. Back, by button or key, calls sendIdleAlertSettings, which either sends a
 * packet and arms a 3-second timer or shows a sync-later dialog.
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
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareDeviceIdleAlertSetting extends BaseActivity {

    DeviceInfoEntry careDevice = null;
    /**
     * Records which field the open picker edits: Interval, Start or End. Every picker shares
     * timeSetListener, so each click handler sets this before it shows its dialog.
     */
    AlertTimeField alertMode = AlertTimeField.none;

    /**
     * Set to true by sendIdleAlertSettings just before the packet is built.
     */
    boolean isSaving = false;

    boolean pendingFlag = false;
    private TimePickerDialog.OnTimeSetListener timeSetListener = new IdleAlertTimeSetListener(this);
    /**
     * Runs t4Runnable 3000 ms after a send; each send removes any pending run first, so at most
     * one is queued.
     */
    Handler  handler4 = new Handler();
    Runnable t4Runnable  = new IdleAlertTimeoutRunnable(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caredeviceidlealertsetting);

        ImageView pic = (ImageView) findViewById(R.id.iv_idel_alert_pic); 
        pic.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_sedentary1, Bitmap.Config.ARGB_8888, 1));
        // The first MelriDor_CARE device of the current member is used.
        List<DeviceInfoEntry> tmp = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
        for ( DeviceInfoEntry dev : tmp) {
            // The loop stops at the first match, so a later matching device is ignored.
            if (dev.productLine.equals("MelriDor_CARE")) {
                careDevice = dev;
                break;
            }
        }

        // With no matching device the activity closes; onResume and onPause check careDevice, so
        // the receiver is then never registered.
        if (careDevice == null) {
            finish();
            return;
        }

        try {
            JSONObject deviceDetail = new JSONObject(careDevice.details);

            boolean idleAlertOnOff = deviceDetail.optBoolean("idleAlertOnOff", false);
            ((ImageView) findViewById(R.id.tb_enable_idle_alert)).setSelected(idleAlertOnOff);
            ((ImageView) findViewById(R.id.tb_enable_idle_alert)).setOnClickListener(new IdleAlertToggleListener(CareDeviceIdleAlertSetting.this));

            // Only an enabled alert fills the three text fields; when it is off, they keep
            // whatever the layout shows.
            if (idleAlertOnOff) {
                // Stored values are seconds, so the 900 default is shown as "15" plus the minute
                // label.
                int  idleIntervalTime = deviceDetail.optInt("idleIntervalTimeStamp", 15*60);  // default : 15min
                ((TextView) findViewById(R.id.tv_inactive_time)).setText(formatDuration(idleIntervalTime));

                int  idleStartTime = deviceDetail.optInt("idleStartTimeStamp", 9*3600);       // default : 09:00
                ((TextView) findViewById(R.id.tv_start_time)).setText(formatClock(idleStartTime));

                int  idleEndTime = deviceDetail.optInt("idleEndTimeStamp", 17*3600);          // default : 17:00
                ((TextView) findViewById(R.id.tv_end_time)).setText(formatClock(idleEndTime));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Registration is tied to the resumed state and undone in onPause.
        if (careDevice != null)
            registerReceiver(assReceiver, buildDataFilter());
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if (careDevice != null)
            try {
                // Unregistering a receiver that is not registered throws this exception, which is
                // caught and dropped here.
                unregisterReceiver(assReceiver);
            } catch (IllegalArgumentException e) {
                // swallow
            }
    }
    
    private static IntentFilter buildDataFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_Care_DATA_Available");
        return intentFilter;
    }

    private BroadcastReceiver assReceiver = new IdleAlertDataReceiver(CareDeviceIdleAlertSetting.this);

    /**
     * Splits seconds into hours and zero-padded minutes: 900 gives "15" plus the minute label, 300
     * gives "05" plus the label, and 5400 gives "1:30". Leftover seconds are dropped.
     */
    String formatDuration(int duration) {

        String hour = String.valueOf(duration/3600);
        String min  = String.valueOf((duration%3600)/60);
        if(min.length() == 1)
            min = "0" + min;

        if (hour.equalsIgnoreCase("0"))
            return min + " " + getString(R.string.string_layout_ids_minute);
        else
            return hour + ":" + min;
    }

    /**
     * The hour is not padded but the minutes are: 32400 gives "9:00", and 61500 gives "17:05".
     */
    String formatClock(int clock) {
        String hour = String.valueOf(clock/3600);
        String min  = String.valueOf((clock%3600)/60);
        if(min.length() == 1)
            min = "0" + min;
 
        return hour + ":" + min;
    }

    public void onIdleAlertIncativeClick(View v) {
        alertMode = AlertTimeField.Interval;

        final Calendar cal = Calendar.getInstance();

        // The picker opens at the current clock time, not at the stored interval.
        QuarterHourTimePickerDialog qhtpd = new QuarterHourTimePickerDialog(this, this, timeSetListener, 
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
        
        qhtpd.setTitle(getString(R.string.string_dialog_alarm_setting_time));
        qhtpd.setCancelable(false);
        qhtpd.show();
    }


    // get  IdleAlertStartTime
    public void onIdleAlertStartTimeClick(View v) {
        try {
            alertMode = AlertTimeField.Start;
            
            JSONObject deviceDetail = new JSONObject(careDevice.details);
            int  idleIntervalTime = deviceDetail.optInt("idleIntervalTimeStamp", 15*60);  // default : 15min
            // The latest start leaves room for one interval before 23:59. With the 900 s default,
            // 86400 - 60 - 900 = 85440, which is 23:44.
            int  maximumSecond = 24*3600 - 60 - idleIntervalTime;
            // the maximum time is 23:59
            int  maximumHour = maximumSecond / 3600;
            // Minutes come from what is left after whole hours: 85440 - 23*3600 = 2640, and 2640 /
            // 60 = 44.
            int  maximumMinute = (maximumSecond - maximumHour*60*60) / 60;

            final Calendar cal = Calendar.getInstance();
            IdleAlertTimePickerDialog qhtpd = new IdleAlertTimePickerDialog(this, this, timeSetListener,
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

            qhtpd.setMaxTime(maximumHour, maximumMinute);
            
            qhtpd.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            qhtpd.setCancelable(false);
            qhtpd.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // get  IdleAlertEndTime
    public void onIdleAlertEndTimeClick(View v) {
        try {
            alertMode = AlertTimeField.End;
            
            JSONObject deviceDetail = new JSONObject(careDevice.details);
            int  idleIntervalTime = deviceDetail.optInt("idleIntervalTimeStamp", 15*60);  // default : 15min
            int  idleStartTime = deviceDetail.optInt("idleStartTimeStamp", 9*3600);       // default : 09:00

            // Start plus one interval is passed to showEndTime. With the defaults, 32400 + 900 =
            // 33300, which is 9:15. The sum is not wrapped past midnight.
            int  maximumSecond = idleIntervalTime + idleStartTime;
            int  maximumHour = maximumSecond / 3600;
            int  maximumMinute = (maximumSecond - maximumHour*60*60) / 60;

            final Calendar cal = Calendar.getInstance();
            IdleAlertTimePickerDialog qhtpd = new IdleAlertTimePickerDialog(this, this, timeSetListener,
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);

            qhtpd.showEndTime(maximumHour, maximumMinute);
            
            qhtpd.setTitle(getString(R.string.string_dialog_alarm_setting_time));
            qhtpd.setCancelable(false);
            qhtpd.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    
    @Override
    public void onBackClick(View v) {
        sendIdleAlertSettings();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false without calling super, so this method never runs the default back-key
        // handling itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendIdleAlertSettings();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private void sendIdleAlertSettings() {
        // Both checks must pass, or the user only gets the sync-later dialog.
        if (CareProfile.profile.isConnected() && CareProfile.profile.isReady()) {
            try {
                isSaving = true;
                // Not called on the disconnected path or when the JSON fails to parse.
                settingsHelper.show(false);
                handler4.removeCallbacks(t4Runnable);
                JSONObject deviceDetail = new JSONObject(careDevice.details);
                // Each of the seven days is switched on; this screen offers no per-day choice.
                byte [] activeDays = new byte[7];
                Arrays.fill(activeDays, (byte) 1);
                // The switch goes out as 1 or 0, and each time is cut from seconds to whole
                // minutes as a short. With the defaults the packet carries start 540, end 1020 and
                // interval 15.
                CareProfile.profile.sendCommand(PacketBuilder.buildRangePacket(
                        CareProfile.profile.getSessionId(),
                        (deviceDetail.optBoolean("idleAlertOnOff", false))?1:0, 
                        activeDays,
                        (short) (deviceDetail.optInt("idleStartTimeStamp", 9*3600)/60), 
                        (short) (deviceDetail.optInt("idleEndTimeStamp", 17*3600)/60),
                        (short) (deviceDetail.optInt("idleIntervalTimeStamp", 15*60)/60)));

                // Queued only after sendCommand returns. If the JSON fails, the timer is left
                // cleared.
                handler4.postDelayed(t4Runnable, 3000);
            } catch (JSONException e) {
                // A details string that won't parse gets the same dialog as a missing connection.
                showSyncLaterDialog();
            }
        } else {
            showSyncLaterDialog();
        }
    }
    
    /**
     * The dialog cannot be dismissed by back or by an outside touch; its single OK button is
     * handled by IdleAlertCancelListener.
     */
    final void showSyncLaterDialog() {
        new AlertDialog.Builder(this)
            .setMessage(R.string.ids_dialog_needSyncCare_later)
            .setCancelable(false)
            .setPositiveButton(R.string.string_ok, new IdleAlertCancelListener(this))
            .show();
    }
    
}
