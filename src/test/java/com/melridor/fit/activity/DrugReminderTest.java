package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DrugEntry;
import com.melridor.fit.model.DrugPrescription;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareOneBand;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * Medication reminders (jobs G1-G3), from the start: an account on the cloud stand-in, the log-in, the side menu's
 * reminder list, then the screens a user taps. Unless a band is paired, leaving the setting screen only closes it.
 */
public class DrugReminderTest extends StartedApp {

    private static final String EMAIL = "dora@example.com";

    private CareOneBand band;

    @Before
    public void setUp() throws Exception {
        CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD).addMember("Dora", "165.0", "58.0");
    }

    @After
    public void tearDown() throws Exception {
        if (band != null) {
            band.goOutOfRange();
            screens.settle();
        }
    }

    /** The side menu's "drug reminders" (child 1 of the member's group). */
    private DrugReminderActivity openReminders(DashboardActivity dashboard) throws Exception {
        openMenu(dashboard, 1);
        assertTrue(log.toString(), screens.front() instanceof DrugReminderActivity);
        return (DrugReminderActivity) screens.front();
    }

    /** The texts of the rows of a list, one a line. */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            text.append(((TextView) row.findViewById(R.id.tv_item_drug_name)).getText()).append('\n');
        }
        return text.toString();
    }

    /** Clicks the button that opens a text dialog, types into it and presses OK. */
    private void enter(int button, String text) throws Exception {
        clickText(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /** Clicks the button that opens a wheel dialog, turns it to the value and presses OK. */
    private void pick(int button, int value) throws Exception {
        clickText(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) shadowOf(dialog).getView()).setValue(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /** A dose time through EditAlarmActivity: its time dialog, then its save button. */
    private void doseTime(int button, int hour, int minute) throws Exception {
        clickText(button);
        assertTrue(log.toString(), screens.front() instanceof EditAlarmActivity);
        clickText(R.string.btn_time);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickText(R.string.btn_save);
    }

    /** Names a drug in DrugSettingChooseDrugActivity: the name dialog, then "add". */
    private void nameDrug(String name) throws Exception {
        clickText(R.string.btn_drug_name);
        assertTrue(log.toString(), screens.front() instanceof DrugSettingChooseDrugActivity);
        enter(R.string.btn_drug_name, name);
        clickText(R.string.btn_add_drug_name);
    }

    private static DrugPrescription prescription(String name) {
        DrugPrescription p = new DrugPrescription();
        p.setMemberId(SyncFlow.getCurrentMemberId());
        p.setDrugName(name);
        p.setPrescriptionDate(new Date());
        p.setPrescriptionQuantity("30,0");
        p.setDosage("1,0");
        p.setUsage("1");
        p.setFrequency("0");
        p.setDosingTime("[{\"alramTimestamp\":32400,\"alarmOnOffDays\":255}]");
        p.setFollowUpDate(new Date());
        return p;
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static ScheduledAlarm alarm(List<ScheduledAlarm> alarms, String category) {
        for (ScheduledAlarm alarm : alarms) {
            if (shadowOf(alarm.operation).getSavedIntent().hasCategory(category)) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm " + category + " in " + alarms.size());
    }

    /** Local midnight of today plus the days, in seconds (the app's times keep the milliseconds of their making). */
    private static long midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis() / 1000;
    }

    /** G1: the list shows the member's prescriptions from tb_DrugReminder; a row opens that prescription. */
    @Test
    public void theListShowsThePrescriptionsAndARowOpensOne() throws Exception {
        DashboardActivity dashboard = logIn(EMAIL);
        SyncFlow.dataManager.saveReminder(prescription("Aspirin"), EditAction.none);
        SyncFlow.dataManager.saveReminder(prescription("Metformin"), EditAction.none);
        DrugReminderActivity list = openReminders(dashboard);
        ListView rows = list.findViewById(R.id.lv_drug_reminder_list);
        assertEquals("Aspirin\nMetformin\n", rows(rows));

        rows.performItemClick(null, 1, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof DrugSettingActivity);
        assertEquals("Metformin", ((TextView) screens.front().findViewById(R.id.tv_drug_name)).getText().toString());
        assertEquals("09:00", ((TextView) screens.front().findViewById(R.id.tv_dose_time_1)).getText().toString());
    }

    /**
     * G2: a prescription added with two dose times (once with no name, which the screen refuses) is stored; a daily
     * alarm per dose time and the follow-up alarms are set; the first dose alarm, fired, shows its notification; an
     * edit updates the row; the delete removes it and its alarms.
     */
    @Test
    public void aPrescriptionIsAddedItsAlarmsFireAndItIsEditedAndDeleted() throws Exception {
        DrugReminderActivity list = openReminders(logIn(EMAIL));
        clickText(R.string.btn_add_drug_reminder);
        assertEquals(View.INVISIBLE, screens.front().findViewById(R.id.btn_delete).getVisibility());
        clickText(R.string.btn_save_drug_setting);
        assertTrue(log.toString(), log.toString().contains("toast: " + app.getString(R.string.string_dose_reminder_save_setting_hint)));
        assertTrue(screens.front() instanceof DrugSettingActivity);

        nameDrug("Aspirin");
        enter(R.string.btn_pickup_quantity, "60");
        enter(R.string.btn_dosage, "2");
        pick(R.string.btn_frequency, 1);
        doseTime(R.string.btn_edit_alarm1, 8, 0);
        doseTime(R.string.btn_edit_alarm2, 20, 30);
        clickText(R.string.btn_save_drug_setting);
        assertTrue(log.toString(), screens.front() instanceof DrugReminderActivity);
        assertEquals("Aspirin\n", rows((ListView) list.findViewById(R.id.lv_drug_reminder_list)));
        DrugPrescription stored = SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId()).get(0);
        assertEquals("60,0", stored.getPrescriptionQuantity());
        assertEquals("2,0", stored.getDosage());
        assertTrue(stored.getDosingTime(), stored.getDosingTime().contains("\"alramTimestamp\":28800")
                && stored.getDosingTime().contains("\"alramTimestamp\":73800"));
        // 60 tablets, 2 twice a day: the follow-up is 15 days after today's pickup
        assertEquals(midnight(15), stored.getFollowUpDate().getTime() / 1000);

        List<ScheduledAlarm> alarms = alarms();
        assertEquals(4, alarms.size());
        ScheduledAlarm morning = alarm(alarms, "AspirinDoseNotify1");
        assertEquals(AlarmManager.INTERVAL_DAY, morning.getIntervalMs());
        long eight = midnight(0) + 8 * 3600;
        assertEquals(eight * 1000 > System.currentTimeMillis() ? eight : eight + 86400, morning.getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm(alarms, "AspirinDoseNotify2").getIntervalMs());
        assertEquals(midnight(8), alarm(alarms, "AspirinReturnNotify1").getTriggerAtMs() / 1000);
        assertEquals(midnight(15), alarm(alarms, "AspirinReturnNotify2").getTriggerAtMs() / 1000);

        // the morning alarm goes off: AlarmManager sends the PendingIntent it holds
        morning.operation.send();
        screens.settle();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Time to take Aspirin (After meal): 2 Tablet.", shadowOf(shown.get(0)).getContentText().toString());

        ((ListView) list.findViewById(R.id.lv_drug_reminder_list)).performItemClick(null, 0, 0);
        screens.settle();
        enter(R.string.btn_dosage, "1");
        clickText(R.string.btn_save_drug_setting);
        assertEquals(1, SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId()).size());
        assertEquals("1,0", SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId()).get(0).getDosage());
        assertEquals(4, alarms().size());

        ((ListView) list.findViewById(R.id.lv_drug_reminder_list)).performItemClick(null, 0, 0);
        screens.settle();
        clickText(R.string.btn_delete_drug_setting);
        assertTrue(log.toString(), screens.front() instanceof DrugReminderActivity);
        assertEquals(0, SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId()).size());
        assertEquals(0, alarms().size());
    }

    /**
     * G2: the setting screen of a saved prescription, left without Back (Home, then Android destroys it), leaves the
     * prescription's dose alarm set.
     */
    @Test
    public void theAlarmStaysWhenTheSettingScreenIsLeftWithoutBack() throws Exception {
        DrugReminderActivity list = openReminders(logIn(EMAIL));
        clickText(R.string.btn_add_drug_reminder);
        nameDrug("Aspirin");
        doseTime(R.string.btn_edit_alarm1, 8, 0);
        clickText(R.string.btn_save_drug_setting);
        alarm(alarms(), "AspirinDoseNotify1");

        ((ListView) list.findViewById(R.id.lv_drug_reminder_list)).performItemClick(null, 0, 0);
        screens.settle();
        Activity setting = screens.front();
        assertTrue(log.toString(), setting instanceof DrugSettingActivity);
        Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
        android.callActivityOnPause(setting);
        android.callActivityOnStop(setting);
        android.callActivityOnDestroy(setting);
        alarm(alarms(), "AspirinDoseNotify1");
    }

    /** G2 with a CareOne band paired from My devices: the dose time goes to the band; with it away, "sync later". */
    @Test
    public void theDoseTimeReachesThePairedBand() throws Exception {
        DashboardActivity dashboard = logIn(EMAIL);
        band = CareOneBand.putInRange(app);
        openMenu(dashboard, 3);
        clickText(R.string.btn_add_device);
        clickText(R.string.btn_add_care_one);
        clickText(R.string.string_next);
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), band.bound);
        screens.front().onBackPressed();
        screens.settle();

        DrugReminderActivity list = openReminders((DashboardActivity) screens.front());
        clickText(R.string.btn_add_drug_reminder);
        nameDrug("Aspirin");
        doseTime(R.string.btn_edit_alarm1, 8, 30);
        clickText(R.string.btn_save_drug_setting);
        for (int i = 0; i < 20 && !(screens.front() instanceof DrugReminderActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + band.heard, screens.front() instanceof DrugReminderActivity);
        // the prescription's dose time follows the band's ten alarms; the CareOne's sixth slot takes the eleventh:
        // slot, 0x55, mode 3 (medicine), 8:30, on (no repeat days picked: once)
        assertEquals("[6, 85, 3, 8, 30, 1, 1]", Arrays.toString(band.alarms[6]));

        band.goOutOfRange();
        screens.settle();
        ((ListView) list.findViewById(R.id.lv_drug_reminder_list)).performItemClick(null, 0, 0);
        screens.settle();
        clickText(R.string.btn_save_drug_setting);
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());
        assertEquals(app.getString(R.string.ids_dialog_needSyncCare_later), String.valueOf(shadowOf(later).getMessage()));
    }

    /**
     * G3: drug names are added (not before one is typed) and deleted in tb_DrugInfo; the built-in entry is not
     * deleted, its icon opens its link.
     */
    @Test
    public void drugNamesAreAddedAndDeletedButTheBuiltInOneKeepsItsLink() throws Exception {
        openReminders(logIn(EMAIL));
        clickText(R.string.btn_add_drug_reminder);
        clickText(R.string.btn_drug_name);
        clickText(R.string.btn_add_drug_name);
        assertTrue(screens.front() instanceof DrugSettingChooseDrugActivity);

        enter(R.string.btn_drug_name, "Ibuprofen");
        clickText(R.string.btn_add_drug_name);
        assertEquals("Ibuprofen", ((TextView) screens.front().findViewById(R.id.tv_drug_name)).getText().toString());
        clickText(R.string.btn_drug_name);
        ListView names = screens.front().findViewById(R.id.lv_drug_info);
        assertEquals("\u67d4\u6c9b\nIbuprofen\n", rows(names));

        names.getAdapter().getView(1, null, names).findViewById(R.id.img_func_btn).performClick();
        screens.settle();
        names.getAdapter().getView(0, null, names).findViewById(R.id.img_func_btn).performClick();
        screens.settle();
        assertEquals("\u67d4\u6c9b\n", rows(names));
        List<DrugEntry> stored = SyncFlow.dataManager.getDrugsById(SyncFlow.getCurrentMemberId());
        assertEquals(1, stored.size());
        assertEquals("\u67d4\u6c9b", stored.get(0).getDrugName());
        assertTrue(log.toString(), log.toString().contains("(outside the app) Intent { act=android.intent.action.VIEW dat=http://www.medinfo.example"));
    }
}
