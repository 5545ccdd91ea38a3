package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.Visibility;
import com.melridor.fit.datamodel.TestDbActivityRecord;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.S100Scale;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The S100 scale (jobs D6-D8) and the engineer screens (J1, J2, J4), from the start: an account on the cloud stand-in
 * with the member Alice (170.0 cm, born 1985-04-12), the log-in screen, then the screens a user taps, with the S100
 * stand-in in range.
 */
public class S100ScaleTest extends StartedApp {

    private CloudAccount account;
    private S100Scale scale;
    private String aliceId;

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        aliceId = account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        // the scale leaves, so that the app's scale manager (static) lets its link and service go
        if (scale != null) {
            scale.goOutOfRange();
            screens.settle();
        }
    }

    /** The start, then the end of the sync that the log-in starts. */
    @Override
    DashboardActivity logIn() throws Exception {
        DashboardActivity dashboard = super.logIn();
        for (int i = 0; i < 50 && syncing; i++) {
            screens.settle();
        }
        return dashboard;
    }

    /** A device the member had paired before. */
    private static void device(long memberId, DeviceType type, String details) {
        storeDevice(memberId, type, type == DeviceType.Scale100 ? "MelriDor_Fit" : "MelriDor_FitPlus", "", details, new Date());
    }

    private static long member(String name) {
        for (MemberProfile member : SyncFlow.dataManager.getUnsyncedMembers()) {
            if (member.name.equals(name)) {
                return member.memberId;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Pairs the S100 from My devices and takes user slot 2, which another member's scale already holds; each slot's row
     * shows its name and images.
     */
    private void pairOnSlot2(DashboardActivity dashboard) throws Exception {
        openMyDevices(dashboard);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(R.string.btn_add_scale));
        assertTrue(log.toString(), screens.front() instanceof ConnectFitStepActivity);
        clickText(app.getString(R.string.string_next));
        assertTrue(log.toString(), screens.front() instanceof ChooseFitScaleIdActivity);
        ListView slots = screens.front().findViewById(R.id.lv_choice_member);
        for (int slot = 1; slot <= 4; slot++) {
            assertChoiceRow(slots, slot - 1, app.getString(R.string.string_connect_fit_map_person, slot));
        }
        clickRow(R.id.lv_choice_member, 1);
        AlertDialog override = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.string_device_id_override), String.valueOf(shadowOf(override).getMessage()));
        override.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof FitSetupStepActivity);
        screens.click("rb_ShowWeight");
        clickText(app.getString(R.string.string_next));
        settleUntil(MyDeviceActivity.class);
    }

    /** D6: pairing writes the scale's clock and the slot's setting, stores the scale and retires the FitPlus. */
    @Test
    public void pairingTakesAUserSlot() throws Exception {
        account.addMember("Bob", "180.0", "80.5");
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(member("Bob"), DeviceType.Scale100, "{\"scale100id\":2}");
        device(alice, DeviceType.Fit_Plus, "{\"scale100id\":-2}");
        scale = S100Scale.putInRange(app);

        pairOnSlot2(dashboard);

        assertTrue(Math.abs(scale.clock() - System.currentTimeMillis() / 1000) <= 5);
        int age = Period.between(LocalDate.of(1985, 4, 12), LocalDate.now()).getYears();
        // age, flags (shown: bit 3; metric: bit 2; female: 0), height 170.0
        assertArrayEquals(new byte[] {(byte) age, 0x0c, '1', '7', '0', '0'}, scale.settings[2]);
        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Scale100);
        assertEquals(2, new JSONObject(stored.details).getInt("scale100id"));
        assertEquals(S100Scale.ADDRESS, stored.macAddress);
        for (DeviceInfoEntry d : SyncFlow.dataManager.getAllDevices()) {
            if (d.deviceType == DeviceType.Fit_Plus) {
                assertEquals(EditAction.delete, d.getModifyState());
            }
        }
    }

    /** D6 from ChooseFitMemberStepActivity, started by intent: the member picked gets the slot's setting. */
    @Test
    public void pairingForAPickedMember() throws Exception {
        account.addMember("Bob", "180.0", "80.5");
        logIn();
        scale = S100Scale.putInRange(app);
        screens.launch(new Intent(app, ChooseFitMemberStepActivity.class));
        clickRow(R.id.lv_choice_member, 1);
        assertTrue(screens.frontText(), screens.frontText().contains("Bob"));
        clickRow(R.id.lv_choice_member, 3);
        clickText(app.getString(R.string.string_next));
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
        }
        // Bob's height, 180.0
        assertArrayEquals(new byte[] {'1', '8', '0', '0'}, Arrays.copyOfRange(scale.settings[4], 2, 6));
        assertEquals(4, new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.Scale100).details).getInt("scale100id"));
    }

    /** My devices, the scale's row, then its detail screen's sync. */
    private void syncFromTheDetail(DashboardActivity dashboard) throws Exception {
        openMyDevices(dashboard);
        clickRow(R.id.lv_mydevice_list, 0);
        sync();
    }

    /** The detail screen's sync, then the sync screen's Sync, until the screen closes or says it failed. */
    private void sync() throws Exception {
        assertTrue(log.toString(), screens.front() instanceof FitDeviceDetailActivity);
        clickText(app.getString(R.string.btn_sync));
        assertTrue(log.toString(), screens.front() instanceof ConnectFitStepActivity);
        clickText(app.getString(R.string.string_device_fit_sync_button));
        String fail = app.getString(R.string.string_connect_fit_connect_fail);
        for (int i = 0; i < 30 && screens.front() instanceof ConnectFitStepActivity && !ShadowToast.showedToast(fail); i++) {
            screens.settle();
        }
    }

    /** D7: the slot's records become the member's weights, in the cloud too; the scale is cleared and set again. */
    @Test
    public void syncTakesTheSlotsRecords() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(alice, DeviceType.Scale100, "{\"scale100id\":1}");
        scale = S100Scale.putInRange(app, new S100Scale.Record(1, 60.8f, noon(2)), new S100Scale.Record(1, 60.3f, noon(1)),
                new S100Scale.Record(3, 90.1f, noon(1)));
        // the scale's services found: the app's receiver, next in the main thread's queue, does not hold it for the
        // 3 s before the time request
        final long[] held = {-1};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final long received = System.currentTimeMillis();
                new Handler(Looper.getMainLooper()).post(() -> held[0] = System.currentTimeMillis() - received);
            }
        }, new IntentFilter("Action_Services_Available"));

        syncFromTheDetail(dashboard);

        assertTrue(String.valueOf(held[0]), held[0] >= 0 && held[0] < 2000);

        assertTrue(log.toString(), screens.front() instanceof FitDeviceDetailActivity);
        StringBuilder weights = new StringBuilder();
        for (WeightRecord w : SyncFlow.dataManager.getWeightsAscending(alice)) {
            if (w.inputSource == MeasureSource.scale100) {
                weights.append(w.timestamp.getTime()).append(' ').append(w.weight).append(';');
            }
        }
        assertEquals(noon(2).getTime() + " 60.8;" + noon(1).getTime() + " 60.3;", weights.toString());
        assertTrue(scale.records.get(1).isEmpty());
        assertEquals(1, scale.records.get(3).size());
        assertEquals('1', scale.settings[1][2]);
        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Scale100);
        assertTrue(System.currentTimeMillis() - stored.lastSyncTime.getTime() < 60000);
        String cloud = account.send("GET", "20140704/fit/" + account.gid
                + "/weightData/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(cloud, cloud.contains("60.8") && cloud.contains("60.3"));
    }

    /** D7 inside the dashboard's pull to sync: the slot's records become the member's newest weight. */
    @Test
    public void pullingSyncsTheScale() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(alice, DeviceType.Scale100, "{\"scale100id\":3}");
        scale = S100Scale.putInRange(app, new S100Scale.Record(3, 59.4f, new Date(System.currentTimeMillis() - 60000)));
        pullDown(dashboard);
        for (int i = 0; i < 30 && (!scale.records.get(3).isEmpty() || dashboard.refreshableView.progressBar.getProgress() < 100); i++) {
            screens.settle();
        }
        assertTrue(scale.records.get(3).isEmpty());
        WeightRecord newest = SyncFlow.dataManager.getWeightsDescending(alice).get(0);
        assertEquals(MeasureSource.scale100, newest.inputSource);
        assertEquals(59.4f, newest.weight, 0.001f);
    }

    /** D7 with the scale out of range: the scan times out and the sync screen says it could not connect. */
    @Test
    public void syncWithTheScaleAwayFails() throws Exception {
        DashboardActivity dashboard = logIn();
        device(SyncFlow.getCurrentMemberId(), DeviceType.Scale100, "{\"scale100id\":1}");
        scale = S100Scale.putInRange(app, new S100Scale.Record(1, 60.8f, noon(2)));
        scale.goOutOfRange();

        syncFromTheDetail(dashboard);

        assertTrue(log.toString(), ShadowToast.showedToast(app.getString(R.string.string_connect_fit_connect_fail)));
        assertEquals(1, scale.records.get(1).size());
    }

    /** D8: the weight shown on the scale is stored with the member and sent with the sync; the scale is removed. */
    @Test
    public void detailShowsTheWeightOnTheScaleAndRemovesIt() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(alice, DeviceType.Scale100, "{\"scale100id\":1}");
        scale = S100Scale.putInRange(app);
        openMyDevices(dashboard);
        clickRow(R.id.lv_mydevice_list, 0);
        screens.click("rb_HideWeight");
        assertEquals(Visibility.privacy, SyncFlow.dataManager.getMembersById(alice).get(0).privacy);
        screens.click("rb_ShowWeight");
        assertEquals(Visibility.publish, SyncFlow.dataManager.getMembersById(alice).get(0).privacy);
        assertEquals(null, scale.settings[1]);
        sync();
        // shown: bit 3 of the slot's flags
        assertEquals(0x0c, scale.settings[1][1]);

        clickText(app.getString(R.string.btn_disconnect));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
        assertEquals(EditAction.delete, SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Scale100).getModifyState());
    }

    /** The lines of the QC screen's log that came after its latest request (the log puts the newest line first). */
    private String qcLog() {
        String shown = ((TextView) screens.front().findViewById(R.id.tv_engineer)).getText().toString();
        return shown.substring(0, Math.max(0, shown.indexOf("[write]")));
    }

    /** Clicks a row of the QC list and, when it asks for input, types it into the dialog and presses Ok. */
    private void qc(int row, String input) throws Exception {
        clickRow(R.id.lv_engineer, row);
        if (input != null) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            TextView field = dialog.findViewById(R.id.put_user_record);
            (field != null ? field : (TextView) dialog.findViewById(R.id.put_loopback_data)).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screens.settle();
        }
    }

    /** J1: the engineer menu, started by intent, lists its three screens and opens each. */
    @Test
    public void engineerMenuOpensItsScreens() throws Exception {
        logIn();
        screens.launch(new Intent(app, Engineer_Menu.class));
        ListView menu = screens.front().findViewById(R.id.lv_engineer_menu);
        assertEquals(3, menu.getAdapter().getCount());
        Class<?>[] opened = {com.melridor.fit.MainMenu.class, Engineer_QC.class, EngineerCareOneTest.class};
        for (int i = 0; i < 3; i++) {
            clickRow(R.id.lv_engineer_menu, i);
            assertTrue(log.toString(), opened[i].isInstance(screens.front()));
            screens.front().finish();
            screens.settle();
        }
    }

    /** J2: each button of the QC screen against the scale, its answers in the screen's log. */
    @Test
    public void qcBenchRunsEachCommand() throws Exception {
        logIn();
        // the EEPROM test's pattern for user 2, record 3: 2 * 3 + 3 + 0.3 kg at 1388534400 + 2 days + 3 hours
        scale = S100Scale.putInRange(app, new S100Scale.Record(2, 50.5f, noon(3)), new S100Scale.Record(2, 50.1f, noon(2)),
                new S100Scale.Record(2, 9.3f, new Date(1388718000000L)), new S100Scale.Record(1, 70.2f, noon(1)));
        screens.launch(new Intent(app, Engineer_QC.class));
        qc(0, null);
        assertTrue(qcLog(), qcLog().contains("[read] Connect Success"));
        qc(1, null);
        assertTrue(qcLog(), qcLog().contains("[read] Set UTC Time Ok"));
        assertTrue(Math.abs(scale.clock() - System.currentTimeMillis() / 1000) <= 5);
        qc(2, null);
        assertTrue(qcLog(), qcLog().contains("[read] ModelName:" + scale.model));
        qc(3, null);
        qc(8, "1");
        assertTrue(qcLog(), qcLog().contains("[read] user:1 ,height:176.0"));
        qc(6, "2,2");
        assertTrue(qcLog(), qcLog().contains("Rec:2, Date:" + noon(2) + ", Weight:50.1"));
        qc(10, "2,3");
        assertTrue(qcLog(), qcLog().contains("[read] EEPROM Test: user:2, record:3, userWeight:9.3, time:1388718000"));
        qc(10, "2,2");
        assertTrue(qcLog(), qcLog().contains("[read] EEPROM Fail"));
        qc(4, "2");
        assertTrue(qcLog(), qcLog().contains("[read] Clean User Record Ok"));
        assertTrue(scale.records.get(2).isEmpty());
        assertEquals(1, scale.records.get(1).size());
        qc(11, "3");
        assertArrayEquals(new byte[] {30, 0x0d, '1', '8', '0', '0'}, scale.settings[3]);
        qc(7, "Super");
        assertTrue(qcLog(), qcLog().contains("[read] Loopback_ok:") && qcLog().contains("Super"));
        qc(5, null);
        assertTrue(!scale.isLinked() && !ScaleBleManager.isConnected);
    }

    private void key(int code) throws Exception {
        screens.front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screens.settle();
    }

    /**
     * J4: MainMenu's volume keys connect to the scale and read its model, back breaks the link; TestDatabaseActivity's
     * volume-down fetches the year's activity from the cloud into its test table (each record four times), volume-up
     * queries it.
     */
    @Test
    public void debugHarnessesReachTheScaleAndTheCloud() throws Exception {
        String steps = "";
        for (int day = 1; day <= 2; day++) {
            steps += (day > 1 ? "," : "") + "{\"steps\":\"" + day * 1000 + "\",\"calories\":\"50\",\"distance\":\"700\","
                    + "\"timestamp\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(noon(day)) + "\"}";
        }
        account.send("POST", "v20150615/fit/" + account.gid + "/care/activity", "{\"inputData\":[{\"memberID\":\"" + aliceId
                + "\",\"sourceName\":\"MelriDor_CARE\",\"data\":[" + steps + "]}]}");
        logIn();
        scale = S100Scale.putInRange(app);
        screens.launch(new Intent(app, com.melridor.fit.MainMenu.class));
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(log.toString(), log.toString().contains("toast: ACTION_SERVICES_AVAILABLE"));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(log.toString(), ShadowToast.showedToast(scale.model));
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(!scale.isLinked() && !ScaleBleManager.isConnected);

        screens.launch(new Intent(app, TestDatabaseActivity.class));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        List<TestDbActivityRecord> table = SyncFlow.sqliteHelper.QueryTestActivityRecordTable2_Sql();
        assertEquals(8, table.size());
        assertEquals(3000 * 4, table.stream().mapToLong(r -> r.steps).sum());
        key(KeyEvent.KEYCODE_VOLUME_UP);
    }
}
