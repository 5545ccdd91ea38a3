package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.model.StepsRecord;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareBand;
import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.CareXBand;
import com.melridor.host.device.LePeripheral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Band settings (jobs E9, E10, E11) from the start: an account on the cloud stand-in with the member Alice, the log-in
 * screen, a Care, CareX or CareOne stand-in paired through My devices, then the screens a user taps.
 */
public class BandSettingsTest extends StartedApp {

    private CloudAccount account;
    private final ArrayList<LePeripheral> bands = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        for (LePeripheral band : bands) {
            band.goOutOfRange();
        }
        screens.settle();
    }

    /** Puts the band in range and pairs it from My devices (the Care and CareX with the code they show); ends there. */
    private <T extends LePeripheral> T pair(DashboardActivity dashboard, T band) throws Exception {
        bands.add(band);
        openMenu(dashboard, 3);
        clickText(R.string.btn_add_device);
        if (band instanceof CareBand) {
            boolean careX = band instanceof CareXBand;
            clickText(careX ? R.string.btn_add_care_x : R.string.btn_add_care);
            clickText(R.string.string_next);
            settleUntil(careX ? ConnectCareXStepPairing.class : ConnectCareStepPairing.class);
            screens.type("ed_pairingcodes", ((CareBand) band).shownCode());
            screens.settle();
            if (careX) {
                for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
                    screens.settle();
                }
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        } else {
            clickText(R.string.btn_add_care_one);
            clickText(R.string.string_next);
        }
        settleUntil(MyDeviceActivity.class);
        return band;
    }

    /** The latest dialog, which shows the message (once the band's answer has timed out). */
    private AlertDialog dialogSaying(int message) throws Exception {
        for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            screens.settle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        return dialog;
    }

    /** Side menu, the step goal's menu, its step screen, the thousands wheel turned to the value and OK. */
    private void setStepGoal(DashboardActivity dashboard, int thousands) throws Exception {
        openMenu(dashboard, 4);
        assertTrue(log.toString(), screens.front() instanceof AddRecSlidingMenu);
        clickText(R.string.btn_add_step);
        assertTrue(log.toString(), screens.front() instanceof SetStepCount);
        clickText(R.string.btn_step);
        AlertDialog wheel = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) wheel.findViewById(R.id.np_Step_thousand)).setValue(thousands);
        wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /** E9: the goal picked is the member's StepsRecord, reaches the paired Care at once and the cloud at the sync. */
    @Test
    public void theStepGoalReachesTheCareAndTheCloud() throws Exception {
        DashboardActivity dashboard = logIn();
        CareBand band = pair(dashboard, CareBand.putInRange(app));
        screens.front().onBackPressed();
        screens.settle();

        setStepGoal(dashboard, 12);

        settleUntil(AddRecSlidingMenu.class);
        assertEquals(12000, band.stepTarget());
        ArrayList<StepsRecord> goals = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
        assertEquals(12000, goals.get(goals.size() - 1).steps);
        screens.front().onBackPressed();
        screens.settle();
        pullToSync(dashboard);
        String cloud = account.send("GET", "20140704/fit/" + account.gid
                + "/care/activity/stepGoals/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(cloud, cloud.contains("12000"));
    }

    /** The band's row in My devices, then the detail screen's button. */
    private void openFromDetail(int button) throws Exception {
        clickRow(R.id.lv_mydevice_list, 0);
        clickText(button);
    }

    /** The alarm's edit button, then the time, the repeat days (0 Monday .. 6 Sunday) and the category; saved. */
    private void editAlarm(int button, int hour, int minute, int[] days, int category) throws Exception {
        clickText(button);
        assertTrue(log.toString(), screens.front() instanceof EditAlarmActivity);
        clickText(R.string.btn_time);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickText(R.string.btn_repeat);
        AlertDialog repeat = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int day : days) {
            repeat.getListView().performItemClick(null, day, day);
        }
        repeat.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickText(R.string.btn_category);
        AlertDialog categories = (AlertDialog) ShadowDialog.getLatestDialog();
        categories.getListView().performItemClick(null, category, category);
        categories.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        clickText(R.string.btn_save);
    }

    /** The phone's local wall-clock seconds, as the bands count. */
    private static long localSeconds() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 1000;
    }

    /**
     * E10 on a Care (firmware 2.01.03): alarm 2 set to 7:30 on Monday and Wednesday, "fitness", and switched on;
     * leaving the screen stores it in the details and sends the clock and all ten alarms to the band.
     */
    @Test
    public void anAlarmReachesTheCare() throws Exception {
        DashboardActivity dashboard = logIn();
        CareBand band = pair(dashboard, CareBand.putInRange(app));
        openFromDetail(R.string.btn_alarm);
        assertTrue(log.toString(), screens.front() instanceof CareDeviceAlarmSetting);

        editAlarm(R.string.btn_edit_alarm2, 7, 30, new int[] {0, 2}, 3);
        clickText(R.string.btn_alarm_switch2);
        clickText(R.string.btn_back);

        settleUntil(CareDeviceDetailActivity.class);
        assertEquals(band.heard.toString(), 10, band.alarms.size());
        // slot 2: on + Monday + Wednesday, 27000 s, category 3
        byte[] sent = band.alarms.get(2);
        assertEquals("[13, 2, -88, 120, 105, 0, 0, 3]", Arrays.toString(Arrays.copyOfRange(sent, 2, 10)));
        assertTrue(Math.abs(band.clock() - localSeconds()) < 60);
        JSONObject alarm = new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.Care).details).getJSONArray("newAlarmClockArray").getJSONObject(1);
        assertEquals(27000, alarm.getInt("alarmClockTimestamp"));
        assertEquals(0xA8, alarm.getInt("alarmClockOnOffDays"));
        assertEquals(3, alarm.getInt("alarmClockCategory"));
    }

    /** The button that opens a time dialog, the time turned to and OK. */
    private void pickTime(int button, int hour, int minute) throws Exception {
        clickText(button);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /**
     * E11 on a CareOne: the idle alert switched on, every 30 minutes (the wheel's third quarter; a later turn of the
     * wheel cancelled keeps it) from 8:00 to 18:30; leaving the screen stores it in the details and sets the band.
     */
    @Test
    public void theIdleAlertReachesTheCareOne() throws Exception {
        DashboardActivity dashboard = logIn();
        CareOneBand band = pair(dashboard, CareOneBand.putInRange(app));
        openFromDetail(R.string.btn_idle_alert);
        assertTrue(log.toString(), screens.front() instanceof CareOneDeviceIdleAlertSetting);

        View toggle = screens.front().findViewById(R.id.tb_enable_idle_alert);
        for (int i = 0; i < 2 && !toggle.isSelected(); i++) {
            toggle.performClick();
        }
        pickTime(R.string.btn_idle_alert_incative, 0, 2);
        // the wheel turned to 1:00, then Cancel: the 30 minutes stay
        clickText(R.string.btn_idle_alert_incative);
        TimePickerDialog interval = (TimePickerDialog) ShadowDialog.getLatestDialog();
        interval.updateTime(1, 0);
        interval.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        screens.settle();
        assertEquals("30 " + app.getString(R.string.string_layout_ids_minute),
                ((TextView) screens.front().findViewById(R.id.tv_inactive_time)).getText().toString());
        pickTime(R.string.btn_idle_alert_start_time, 8, 0);
        pickTime(R.string.btn_idle_alert_end_time, 18, 30);
        clickText(R.string.btn_back);

        settleUntil(CareOneDeviceDetailActivity.class);
        assertEquals(8 * 60, band.idleStart);
        assertEquals(18 * 60 + 30, band.idleEnd);
        assertEquals(30, band.idleInterval);
        assertEquals(0x7F, band.idleDays);
        JSONObject details = new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.CareOne).details);
        assertTrue(details.getBoolean("idleAlertOnOff"));
        assertEquals(1800, details.getInt("idleIntervalTimeStamp"));
        assertEquals(8 * 3600, details.getInt("idleStartTimeStamp"));
        assertEquals(18 * 3600 + 30 * 60, details.getInt("idleEndTimeStamp"));
    }

    /**
     * E10's limit and the "sync later" branches: a Care below firmware 2.01.02 shows three alarms, hides the fourth
     * and gets three in its old layout; with the band gone, leaving the alarms and setting the step goal ask to sync
     * later, and the goal is stored all the same.
     */
    @Test
    public void anOldCareTakesThreeAlarmsAndABandAwayMeansSyncLater() throws Exception {
        DashboardActivity dashboard = logIn();
        CareBand band = CareBand.putInRange(app);
        band.firmware = "2.01.01";
        pair(dashboard, band);
        openFromDetail(R.string.btn_alarm);
        assertEquals(View.VISIBLE, screens.front().findViewById(R.id.alarm3).getVisibility());
        assertEquals(View.GONE, screens.front().findViewById(R.id.alarm4).getVisibility());

        clickText(R.string.btn_alarm_switch1);
        clickText(R.string.btn_back);
        settleUntil(CareDeviceDetailActivity.class);
        assertEquals(band.heard.toString(), "[1, 2, 3]", band.alarms.keySet().toString());
        assertEquals(2, band.alarms.get(1)[2]); // the old layout: on, no days
        assertEquals(1, band.alarms.get(1)[4]);

        band.goOutOfRange();
        screens.settle();
        clickText(R.string.btn_alarm);
        clickText(R.string.btn_back);
        dialogSaying(R.string.ids_dialog_needSyncCare_later).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleUntil(CareDeviceDetailActivity.class);
        screens.front().onBackPressed();
        screens.settle();
        screens.front().onBackPressed();
        settleUntil(DashboardActivity.class);

        setStepGoal(dashboard, 8);
        dialogSaying(R.string.ids_dialog_needSyncCare_later);
        ArrayList<StepsRecord> goals = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
        assertEquals(8000, goals.get(goals.size() - 1).steps);
    }

    /**
     * E11 on a CareX: once the notification listener has connected the paired band, the idle alert switched on every
     * 30 minutes from 8:00 to 18:30 goes to the band in the range packet and is stored in the details.
     */
    @Test
    public void theIdleAlertReachesTheCareX() throws Exception {
        DashboardActivity dashboard = logIn();
        CareXBand band = pair(dashboard, CareXBand.putInRange(app));
        // Android binds the notification listener once the user has granted it access; it connects the band a minute
        // after the phone started
        grantNotificationAccess();
        for (int i = 0; i < 30 && !CareXProfile.profile.isConnected(); i++) {
            screens.settle();
        }
        openFromDetail(R.string.btn_idle_alert);
        assertTrue(log.toString(), screens.front() instanceof CareXDeviceIdleAlertSetting);

        View toggle = screens.front().findViewById(R.id.tb_enable_idle_alert);
        for (int i = 0; i < 2 && !toggle.isSelected(); i++) {
            toggle.performClick();
        }
        pickTime(R.string.btn_idle_alert_incative, 0, 2);
        pickTime(R.string.btn_idle_alert_start_time, 8, 0);
        pickTime(R.string.btn_idle_alert_end_time, 18, 30);
        clickText(R.string.btn_back);

        settleUntil(CareXDeviceDetailActivity.class);
        // on, every day, 480 min, 1110 min, 30 min
        assertEquals("[1, 1, 1, 1, 1, 1, 1, 1, -32, 1, 86, 4, 30, 0]",
                Arrays.toString(Arrays.copyOfRange(band.settings.get(7), 3, 17)));
        JSONObject details = new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.CareX).details);
        assertTrue(details.getBoolean("idleAlertOnOff"));
        assertEquals(1800, details.getInt("idleIntervalTimeStamp"));
    }

    /**
     * E10 on a CareOne, which keeps five alarms: the sixth row is hidden; alarm 2 set to 7:30 on Monday and Wednesday,
     * "fitness", and switched on reaches the band after its clock, and the band holds five alarms.
     */
    @Test
    public void aCareOneTakesFiveAlarms() throws Exception {
        DashboardActivity dashboard = logIn();
        CareOneBand band = pair(dashboard, CareOneBand.putInRange(app));
        openFromDetail(R.string.btn_alarm);
        assertTrue(log.toString(), screens.front() instanceof CareOneDeviceAlarmSetting);
        assertEquals(View.VISIBLE, screens.front().findViewById(R.id.alarm5).getVisibility());
        assertEquals(View.GONE, screens.front().findViewById(R.id.alarm6).getVisibility());
        band.clockSet = false;

        editAlarm(R.string.btn_edit_alarm2, 7, 30, new int[] {0, 2}, 3);
        clickText(R.string.btn_alarm_switch2);
        clickText(R.string.btn_back);

        settleUntil(CareOneDeviceDetailActivity.class);
        assertTrue(band.clockSet);
        // slot 2, 0x55, mode 2 (the band's code of "fitness"), 7:30, on + Monday + Wednesday (bits 0, 1, 3)
        assertEquals("[2, 85, 2, 7, 30, 11, 1]", Arrays.toString(band.alarms[2]));
        for (int slot = 1; slot <= 10; slot++) {
            assertEquals(String.valueOf(slot), slot <= 5, band.alarms[slot] != null);
        }
    }

    /** E9 with a CareOne paired: the goal reaches it with setStepGoal and the screen closes on its answer. */
    @Test
    public void theStepGoalReachesTheCareOne() throws Exception {
        DashboardActivity dashboard = logIn();
        CareOneBand band = pair(dashboard, CareOneBand.putInRange(app));
        screens.front().onBackPressed();
        screens.settle();

        setStepGoal(dashboard, 15);

        settleUntil(AddRecSlidingMenu.class);
        assertEquals(15000, band.stepGoal);
    }
}
