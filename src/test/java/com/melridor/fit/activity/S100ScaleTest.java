package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.host.CloudAccount;
import com.melridor.host.HostSetup;
import com.melridor.host.Screens;
import com.melridor.host.account.ShadowWsfmsAccountManager;
import com.melridor.host.cloud.CloudServer;
import com.melridor.host.device.S100Scale;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The S100 scale (jobs D6-D8) and the engineer screens (J1, J2, J4), from the start: an account on the cloud stand-in
 * with the member Alice (170.0 cm, born 1985-04-12), the log-in screen, then the screens a user taps, with the S100
 * stand-in in range.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWsfmsAccountManager.class)
public class S100ScaleTest {

    private static final String EMAIL = "alice@example.com";
    private static final String PASSWORD = "password1";

    private CloudServer server;
    private Application app;
    private CloudAccount account;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Screens screens;
    private S100Scale scale;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, null);
        app = RuntimeEnvironment.getApplication();
        HostSetup.install(app, server.getBaseUrl());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // statics of the app that outlive one test in this class loader
        SyncFlow.dataManager = null;
        SyncFlow.ormHelper = null;
        SyncFlow.sqliteHelper = null;
        SyncFlow.preferences = null;
        SyncFlow.cloudClient = null;
        if (SyncFlow.getContext() != null) {
            SyncFlow.stopSync();
        }
        ScaleBleManager.isInitialized = false;
        ScaleBleManager.isConnected = false;
        DashboardActivity.selectedMember = null;
        DashboardActivity.selectedDate = new Date();
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
        screens = new Screens(new PrintStream(log, true));
    }

    @After
    public void tearDown() throws Exception {
        System.out.println("LOG>>\n" + log + "<<LOG"); // DEBUG
        if (scale != null) {
            scale.goOutOfRange();
            screens.settle();
        }
        SyncFlow.stopSync();
        server.stop();
    }

    private DashboardActivity logIn() throws Exception {
        screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.type("edt_email", EMAIL);
        screens.type("edt_password", PASSWORD);
        screens.click("login");
        assertTrue(log + screens.frontText(), screens.front() instanceof DashboardActivity);
        return (DashboardActivity) screens.front();
    }

    /** The side menu's "My devices" of the first member. */
    private void openMyDevices(DashboardActivity dashboard) throws Exception {
        dashboard.onMenuClick(null);
        ExpandableListView users = dashboard.menuHolder.userList;
        users.expandGroup(0);
        users.performItemClick(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
    }

    /** Clicks the view of the screen in front that shows the text. */
    private void clickText(String shown) throws Exception {
        View view = find(screens.front().getWindow().getDecorView(), shown);
        assertTrue(shown + " in " + screens.frontText(), view != null);
        view.performClick();
        screens.settle();
    }

    private static View find(View view, String shown) {
        if (view instanceof TextView && shown.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickRow(int id, int position) throws Exception {
        ListView list = screens.front().findViewById(id);
        list.performItemClick(list.getChildAt(position), position, position);
        screens.settle();
    }

    private static DeviceInfoEntry device(long memberId, DeviceType type, String details) {
        DeviceInfoEntry device = new DeviceInfoEntry();
        device.memberId = memberId;
        device.deviceType = type;
        device.productLine = type == DeviceType.Scale100 ? "MelriDor_Fit" : "MelriDor_FitPlus";
        device.macAddress = "";
        device.uuid = "";
        device.details = details;
        device.lastSyncTime = new Date();
        SyncFlow.dataManager.insertDevice(device, EditAction.modify);
        return device;
    }

    private static long member(String name) {
        for (MemberProfile member : SyncFlow.dataManager.getUnsyncedMembers()) {
            if (member.name.equals(name)) {
                return member.memberId;
            }
        }
        throw new AssertionError(name);
    }

    /** Pairs the S100 from My devices and takes user slot 2, which another member's scale already holds. */
    private void pairOnSlot2(DashboardActivity dashboard) throws Exception {
        openMyDevices(dashboard);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(R.string.btn_add_scale));
        assertTrue(log.toString(), screens.front() instanceof ConnectFitStepActivity);
        clickText(app.getString(R.string.string_next));
        assertTrue(log.toString(), screens.front() instanceof ChooseFitScaleIdActivity);
        clickRow(R.id.lv_choice_member, 1);
        AlertDialog override = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.string_device_id_override), String.valueOf(shadowOf(override).getMessage()));
        override.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof FitSetupStepActivity);
        screens.click("rb_ShowWeight");
        clickText(app.getString(R.string.string_next));
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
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

    /** Noon of the day the days before today. */
    private static Date noon(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** My devices, the scale's row, then its detail screen's sync: the sync screen's Next. */
    private void syncFromTheDetail(DashboardActivity dashboard) throws Exception {
        openMyDevices(dashboard);
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof FitDeviceDetailActivity);
        clickText(app.getString(R.string.btn_sync));
        assertTrue(log.toString(), screens.front() instanceof ConnectFitStepActivity);
        clickText(app.getString(R.string.string_next));
        String fail = "toast: " + app.getString(R.string.string_connect_fit_connect_fail);
        for (int i = 0; i < 30 && screens.front() instanceof ConnectFitStepActivity && !log.toString().contains(fail); i++) {
            screens.settle();
        }
    }

    /** D7: the slot's records become the member's weights, in the cloud too; the scale is cleared and set again. */
    @Test
    public void syncTakesTheSlotsRecords() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        device(alice, DeviceType.Scale100, "{\"scale100id\":1}").lastSyncTime = noon(10);
        scale = S100Scale.putInRange(app, new S100Scale.Record(1, 60.8f, noon(2)), new S100Scale.Record(1, 60.3f, noon(1)),
                new S100Scale.Record(3, 90.1f, noon(1)));

        syncFromTheDetail(dashboard);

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

    /** D7 with the scale out of range: the scan times out and the sync screen says it could not connect. */
    @Test
    public void syncWithTheScaleAwayFails() throws Exception {
        DashboardActivity dashboard = logIn();
        device(SyncFlow.getCurrentMemberId(), DeviceType.Scale100, "{\"scale100id\":1}");
        scale = S100Scale.putInRange(app, new S100Scale.Record(1, 60.8f, noon(2)));
        scale.goOutOfRange();

        syncFromTheDetail(dashboard);

        assertTrue(log.toString(), log.toString().contains("toast: " + app.getString(R.string.string_connect_fit_connect_fail)));
        assertEquals(1, scale.records.get(1).size());
    }
}
