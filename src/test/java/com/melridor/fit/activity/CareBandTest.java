package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.BleManager;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.AutoSyncManager;
import com.melridor.fit.service.NotificationListener;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareBand;
import com.melridor.host.device.CareXBand;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The Care and CareX bands (jobs E1, E2, E4, E5, E6, E14, E17), from the start: an account on the cloud stand-in with the member
 * Alice (170.0 cm), the log-in screen, then the screens a user taps, with a band stand-in in range.
 */
public class CareBandTest extends StartedApp {

    private CloudAccount account;
    private CareBand band;
    private String aliceOnCloud;
    /** The sync progress broadcast, negative when the band failed. */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        aliceOnCloud = account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        unbindListener();
        if (band != null) {
            band.goOutOfRange();
            screens.settle();
        }
    }

    private static DeviceInfoEntry device(long memberId, DeviceType type, String productLine) {
        return storeDevice(memberId, type, productLine, "", "{}", new Date());
    }

    /**
     * My devices, add, the band's button (and the replace prompt when a band is there), Next, then a wrong code, which
     * the app rejects, and the right one: back on My devices, with no "Pairing failed" shown.
     */
    private void pair(DashboardActivity dashboard, int button, boolean replace) throws Exception {
        openMyDevices(dashboard);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(button));
        if (replace) {
            AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.string_replace_care_use_now), String.valueOf(shadowOf(prompt).getMessage()));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screens.settle();
        }
        clickText(app.getString(R.string.string_next));
        settleUntil(button == R.string.btn_add_care ? ConnectCareStepPairing.class : ConnectCareXStepPairing.class);
        String wrong = String.valueOf((Integer.parseInt(band.shownCode()) + 1) % 10000 + 10000).substring(1);
        screens.type("ed_pairingcodes", wrong);
        screens.settle();
        assertEquals(app.getString(R.string.string_layout_pair_care_message_input_error),
                ((TextView) screens.front().findViewById(R.id.tv_pairingmessage)).getText().toString());
        screens.type("ed_pairingcodes", band.shownCode());
        screens.settle();
        if (button == R.string.btn_add_care_x) {
            for (int i = 0; i < 20 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
                screens.settle();
            }
            AlertDialog initial = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.string_dialog_message_initial_device),
                    String.valueOf(shadowOf(initial).getMessage()));
            initial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settleUntil(MyDeviceActivity.class);
        String failed = app.getString(R.string.string_dialog_message_pairing_error);
        assertEquals(failed, 0, shownAlerts(failed));
    }

    /** How many alert dialogs with the message were shown. */
    private static long shownAlerts(String message) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count();
    }

    /**
     * E1: a Care band replaces the member's CareX; its row and its pairing are stored, and it took the member's data.
     * Back on the dashboard, it asks for notification access.
     */
    @Test
    public void pairingACareStoresIt() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(alice, DeviceType.CareX, "MelriDor_CAREX");
        band = CareBand.putInRange(app);

        pair(dashboard, R.string.btn_add_care, true);

        assertTrue(band.paired);
        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Care);
        assertEquals("MelriDor_CARE", stored.productLine);
        assertEquals(CareBand.ADDRESS, stored.macAddress);
        JSONObject details = new JSONObject(stored.details);
        assertEquals(band.shownCode(), details.getString("pairCode"));
        assertEquals(String.valueOf(band.pairTime), details.getString("pairTime"));
        assertEquals(band.serial, details.getString("serialNumber"));
        assertEquals(band.firmware, details.getString("firmwareVersion"));
        assertEquals(10, details.getJSONArray("newAlarmClockArray").length());
        assertEquals(null, SyncFlow.dataManager.getDeviceByType(alice, DeviceType.CareX));
        SharedPreferences prefs = app.getSharedPreferences("MelriDor_CARE", Context.MODE_PRIVATE);
        assertEquals(CareBand.ADDRESS, prefs.getString("macAddress", ""));
        assertTrue(prefs.getString("pairing_request", ""), prefs.getString("pairing_request", "").startsWith("0101"));
        // the member's height went to the band
        assertEquals(170f, ByteBuffer.wrap(band.settings.get(1), 3, 4).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0f);

        // My devices' Back: the dashboard asks once for the notification access the band needs
        screens.front().onBackPressed();
        screens.settle();
        assertSame(dashboard, screens.front());
        assertEquals(1, shownAlerts(app.getString(R.string.string_dialog_enable_notification_access)));
        assertTheOneDashboard();
    }

    /** E2: a CareX band is paired after the "initial device" prompt; its row and its pairing are stored. */
    @Test
    public void pairingACareXStoresIt() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        band = CareXBand.putInRange(app);

        pair(dashboard, R.string.btn_add_care_x, false);

        assertTrue(band.paired);
        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.CareX);
        assertEquals("MelriDor_CAREX", stored.productLine);
        assertEquals(CareXBand.ADDRESS, stored.macAddress);
        JSONObject details = new JSONObject(stored.details);
        assertEquals(band.shownCode(), details.getString("pairCode"));
        assertEquals(band.serial, details.getString("serialNumber"));
        SharedPreferences prefs = app.getSharedPreferences("MelriDor_CAREX", Context.MODE_PRIVATE);
        assertEquals(CareXBand.ADDRESS, prefs.getString("macAddress", ""));
        assertTrue(prefs.getString("pairing_request", "").startsWith("0101"));
    }

    /**
     * Android binds the notification listener once the user has granted it access; a minute after the phone's start it
     * connects the paired band, which it keeps connected.
     */
    private void bindListener() throws Exception {
        grantNotificationAccess();
        BleManager profile = band instanceof CareXBand ? CareXProfile.profile : CareProfile.profile;
        for (int i = 0; i < 20 && !profile.isConnected(); i++) {
            screens.settle();
        }
        assertTrue(String.valueOf(band.heard), profile.isConnected());
    }

    private void listenToProgress() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(intent.getIntExtra("_SYNC_FLOW_PROGRESS_", -1)
                        * (intent.getBooleanExtra("_SYNC_FLOW_IS_CARE_ERROR_", false) ? -1 : 1));
            }
        }, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
    }

    /** Pairs the band (which then goes away when asked), then My devices' row and the detail screen's sync. */
    private void pairAndSync(boolean away) throws Exception {
        boolean careX = band instanceof CareXBand;
        pair(logIn(), careX ? R.string.btn_add_care_x : R.string.btn_add_care, false);
        if (careX) {
            bindListener();
        }
        if (away) {
            band.goOutOfRange();
            screens.settle();
        }
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof CareDeviceDetailActivity
                || careX && screens.front() instanceof CareXDeviceDetailActivity);
        listenToProgress();
        clickText(app.getString(R.string.btn_sync));
        for (int i = 0; i < 30 && !away && !progress.contains(100); i++) {
            screens.settle();
        }
    }

    /** E5: the band's steps and sleep become the member's rows and reach the cloud; the band is set and cleared. */
    @Test
    public void syncTakesTheBandsRecords() throws Exception {
        band = CareBand.putInRange(app, CareBand.Record.steps(noon(2), 4321, 3100, 150), CareBand.Record.sleep(noon(1), 87));

        pairAndSync(false);

        assertSynced();
    }

    /** E5 for a CareX: the chain of CareXReceiver takes the same way to the database, the band and the cloud. */
    @Test
    public void syncTakesTheCareXsRecords() throws Exception {
        band = CareXBand.putInRange(app, CareBand.Record.steps(noon(2), 4321, 3100, 150), CareBand.Record.sleep(noon(1), 87));

        pairAndSync(false);

        assertSynced();
    }

    /** E5 inside the dashboard's pull to sync: the paired Care's records take the same way. */
    @Test
    public void pullToSyncTakesTheBandsRecords() throws Exception {
        band = CareBand.putInRange(app, CareBand.Record.steps(noon(2), 4321, 3100, 150), CareBand.Record.sleep(noon(1), 87));
        DashboardActivity dashboard = logIn();
        pair(dashboard, R.string.btn_add_care, false);
        screens.front().onBackPressed();
        settleUntil(DashboardActivity.class);
        listenToProgress();

        pullToSync(dashboard);

        assertSynced();
    }

    /**
     * E6: with the notification listener bound and keeping the paired CareX connected, AutoSyncManager's hourly task,
     * run as its executor would run it, takes the band's new records to the database and the cloud without a tap.
     */
    @Test
    public void theHourlySyncTakesTheBandsNewRecords() throws Exception {
        band = CareXBand.putInRange(app);
        pair(logIn(), R.string.btn_add_care_x, false);
        bindListener();
        Collections.addAll(band.records, CareBand.Record.steps(noon(2), 4321, 3100, 150), CareBand.Record.sleep(noon(1), 87));
        listenToProgress();

        Field scheduler = AutoSyncManager.class.getDeclaredField("scheduler");
        scheduler.setAccessible(true);
        ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) scheduler.get(null);
        assertEquals(1, executor.getQueue().size());
        Runnable hourly = executor.getQueue().peek();
        executor.remove(hourly);
        executor.execute(hourly);
        for (int i = 0; i < 30 && !progress.contains(100); i++) {
            screens.settle();
        }

        assertSynced();
    }

    /** The records of the band (4321 steps two days ago, sleep 87) in the database and on the cloud, the band set. */
    private void assertSynced() throws Exception {
        assertTrue(progress.toString() + band.heard, progress.contains(100));
        long alice = SyncFlow.getCurrentMemberId();
        ArrayList<ActivityEntry> activities = SyncFlow.dataManager.getAllActivities();
        assertEquals(1, activities.size());
        assertEquals(alice, activities.get(0).memberId);
        assertEquals(noon(2), activities.get(0).timestamp);
        assertEquals(4321, activities.get(0).steps);
        assertEquals(87, SyncFlow.dataManager.getAllSleep().get(0).score);
        assertTrue(band.records.isEmpty());
        assertEquals(10000, band.stepTarget());
        assertEquals(1, band.settings.get(4)[3]); // metric
        String cloud = account.send("GET", "20140613/fit/" + account.gid
                + "/care/activity/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(cloud, cloud.contains("4321"));
        cloud = account.send("GET", "v20150615/fit/" + account.gid
                + "/care/sleep/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(cloud, cloud.contains("87"));
    }

    /** E5 with the band gone after pairing: the sync ends in the "restart Bluetooth" dialog and the band keeps its data. */
    @Test
    public void syncWithTheBandAwayAsksToRestartBluetooth() throws Exception {
        band = CareBand.putInRange(app, CareBand.Record.steps(noon(2), 4321, 3100, 150));

        pairAndSync(true);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.ids_dialog_rebootbt_msg), String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals(1, band.records.size());
        assertEquals(0, SyncFlow.dataManager.getAllActivities().size());
    }

    /** E14: removing the Care band from its detail screen deletes its row; the next sync deletes it on the cloud. */
    @Test
    public void removingTheCareDeletesItAtTheNextSync() throws Exception {
        removeAndSync("MelriDor_CARE", CareBand.ADDRESS, DeviceType.Care, CareDeviceDetailActivity.class);
    }

    /** E14 for a CareX (ClearPairingClickListener): the same. */
    @Test
    public void removingTheCareXDeletesItAtTheNextSync() throws Exception {
        removeAndSync("MelriDor_CAREX", CareXBand.ADDRESS, DeviceType.CareX, CareXDeviceDetailActivity.class);
    }

    /** The member's band on the cloud, then log in, its detail screen's remove, and the dashboard's pull to sync. */
    private void removeAndSync(String productLine, String address, DeviceType type, Class<?> detail) throws Exception {
        String devices = "20140704/fit/" + account.gid + "/members/devices";
        account.send("POST", devices, "{\"inputData\":[{\"memberID\":\"" + aliceOnCloud
                + "\",\"productLine\":\"" + productLine + "\",\"macAddress\":\"" + address
                + "\",\"uuid\":\"\",\"details\":{\"firmwareVersion\":\"2.01.03\",\"serialNumber\":\"CA0001234\"}}]}");
        DashboardActivity dashboard = logIn();
        openMyDevices(dashboard);
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), detail.isInstance(screens.front()));

        clickText(app.getString(R.string.btn_disconnect));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
        assertEquals(EditAction.delete, SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), type)
                .getModifyState());
        assertEquals("", app.getSharedPreferences(productLine, Context.MODE_PRIVATE).getString("pairing_request", "-"));
        assertTrue(account.send("GET", devices, null).contains(productLine));
        screens.front().onBackPressed();
        screens.settle();
        pullToSync(dashboard);

        String cloud = account.send("GET", devices, null);
        assertTrue(cloud, !cloud.contains(productLine));
    }

    /** The texts of the rows of a list, one row a line. */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), text);
            text.append('\n');
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            text.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** E4: My devices keeps the band synced last and unpairs the other; its row shows its battery and opens its detail. */
    @Test
    public void myDevicesKeepsOneBand() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        DeviceInfoEntry care = device(alice, DeviceType.Care, "MelriDor_CARE");
        care.lastSyncTime = noon(3);
        care.lastBatteryInfo = "85";
        SyncFlow.dataManager.updateDevice(care, EditAction.modify);
        DeviceInfoEntry careX = device(alice, DeviceType.CareX, "MelriDor_CAREX");
        careX.lastBatteryInfo = "60";
        SyncFlow.dataManager.updateDevice(careX, EditAction.modify);
        app.getSharedPreferences("MelriDor_CARE", Context.MODE_PRIVATE).edit().putString("pairing_request", "0101").commit();

        openMyDevices(dashboard);

        ListView list = screens.front().findViewById(R.id.lv_mydevice_list);
        String shown = rows(list);
        assertEquals(shown, 1, list.getAdapter().getCount());
        assertTrue(shown, shown.contains("60 %") && shown.contains(app.getString(R.string.string_mydevice_status_disconnected)));
        assertEquals(EditAction.delete, SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Care).getModifyState());
        assertEquals("", app.getSharedPreferences("MelriDor_CARE", Context.MODE_PRIVATE).getString("pairing_request", "-"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof CareXDeviceDetailActivity);
    }

    /** E17: with a Care band paired and the notification listener running, a sync ends in the step-rank notification. */
    @Test
    public void aSyncEndsInTheStepRankNotification() throws Exception {
        Locale locale = Locale.getDefault();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Locale.setDefault(Locale.TAIWAN); // the reminders are written in Chinese only
        try {
            DashboardActivity dashboard = logIn();
            long alice = SyncFlow.getCurrentMemberId();
            device(alice, DeviceType.Care, "MelriDor_CARE");
            Calendar sunday = Calendar.getInstance();
            sunday.setTime(noon(0));
            int day = sunday.get(Calendar.DAY_OF_WEEK);
            sunday.add(Calendar.DAY_OF_MONTH, day == Calendar.SUNDAY ? -7 : 1 - day); // the last whole week's Sunday
            // a week of 28000 steps, then one of 35000: 25 % more, the fourth rank
            for (int[] week : new int[][] {{10, 28000}, {3, 35000}}) {
                ActivityEntry steps = new ActivityEntry();
                steps.memberId = alice;
                steps.timestamp = new Date(sunday.getTimeInMillis() - week[0] * 86400000L);
                steps.steps = week[1];
                SyncFlow.dataManager.saveActivity(steps, EditAction.modify);
            }
            // Android binds the notification listener once the user has granted it access
            ServiceController<NotificationListener> listener = Robolectric.buildService(NotificationListener.class).create();

            pullToSync(dashboard);

            Notification rank = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(1000);
            String text = shadowOf(rank).getContentText().toString();
            assertTrue(text, text.equals(app.getString(R.string.string_reminder_step_rank_4_1))
                    || text.equals(app.getString(R.string.string_reminder_step_rank_4_2)));
            listener.destroy();
        } finally {
            Locale.setDefault(locale);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
