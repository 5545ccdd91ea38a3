package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.IndicatorColor;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.BpmMonitor;
import com.norvefen.android.bt.BluetoothController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The blood-pressure monitor (jobs F1, F2 and the detail screen's guide and removal), from the start: an account on
 * the cloud stand-in, the log-in screen, the side menu's "My devices", with the monitor stand-in in range.
 */
public class BpmTest extends StartedApp {

    private CloudAccount account;
    private String memberId;

    @Before
    public void setUp() throws Exception {
        BpmConnectionManager.initialized = false;
        BluetoothController.instance = null;
        Field adapter = BluetoothController.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        memberId = account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() {
        BpmConnectionManager.stopCommunication();
    }

    /**
     * F1: the monitor found, its clock set, user 2 picked from rows that show their images: the member's monitor row
     * holds it.
     */
    @Test
    public void pairingSetsTheMonitorsClockAndStoresItsUser() throws Exception {
        BpmMonitor monitor = BpmMonitor.putInRange(app);
        openMyDevices();
        clickText(R.string.btn_add_device);
        clickText(R.string.btn_add_bpm);
        search();
        waitFor(() -> screens.front() instanceof ConnectBpmSuccessActivity);
        assertTrue(Math.abs(monitor.clock().getTime() - System.currentTimeMillis()) < 10000);

        clickText(R.string.btn_success);
        ListView users = screens.front().findViewById(R.id.lv_choice_member);
        for (int user = 1; user <= 3; user++) {
            assertChoiceRow(users, user - 1, app.getString(R.string.string_connect_fit_map_person, user));
        }
        users.performItemClick(users, 1, 1);
        waitFor(() -> monitor.currentUser() == 1 && screens.front() instanceof MyDeviceActivity);
        DeviceInfoEntry device = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.BloodPressureMonitor);
        assertEquals(BpmMonitor.ADDRESS, device.macAddress);
        assertEquals(2, new JSONObject(device.details).getInt("bpmUserId"));
    }

    /** F1 with no monitor in range: after the 30 s search, the failure screen. */
    @Test
    public void aSearchWithNoMonitorInRangeFails() throws Exception {
        openMyDevices();
        clickText(R.string.btn_add_device);
        clickText(R.string.btn_add_bpm);
        search();
        assertTrue(screens.front() instanceof ConnectBpmSearchActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof ConnectBpmFailActivity);
    }

    /**
     * F2: the readings of the member's monitor user taken since the last sync become the member's rows, with their
     * level, go to the cloud and show on the dashboard; a second sync adds only the reading taken since.
     */
    @Test
    public void syncingAddsTheReadingsSinceTheLastSync() throws Exception {
        // the readings below need two minutes of today before the one of the sync
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) < 3) {
            Thread.sleep((3 - now.get(Calendar.MINUTE)) * 60000L + 1000);
        }
        pairedOnAnotherPhone(new Date(System.currentTimeMillis() - 30 * 3600000L));
        Date earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(CloudAccount.hoursAgo(2));
        Date latest = new Date(System.currentTimeMillis() / 60000 * 60000 - 60000);
        BpmMonitor monitor = BpmMonitor.putInRange(app)
                .add(1, 150, 95, 80, new Date(System.currentTimeMillis() - 50 * 3600000L))
                .add(1, 135, 82, 70, earlier)
                .add(1, 118, 76, 66, latest)
                .add(0, 121, 79, 90, latest);

        sync();
        assertTrue(screens.front() instanceof DashboardActivity);
        ArrayList<BloodPressureEntry> rows = readings();
        assertEquals(2, rows.size());
        assertEquals(118, rows.get(0).getSystolic());
        assertEquals(IndicatorColor.green, rows.get(0).getBpLevel());
        assertEquals(135, rows.get(1).getSystolic());
        assertEquals(IndicatorColor.orange, rows.get(1).getBpLevel());
        waitFor(() -> cloudReadings().contains("\"systolic\":118") && cloudReadings().contains("\"systolic\":135"));
        assertTrue(cloudReadings(), !cloudReadings().contains("\"systolic\":150"));
        String shown = cards((DashboardActivity) screens.front());
        assertTrue(shown, shown.contains("\n76\n118\n66\n"));

        // a reading of the next minute, after this sync
        Thread.sleep(60000 - System.currentTimeMillis() % 60000 + 1000);
        monitor.add(1, 142, 91, 75, new Date());
        sync();
        rows = readings();
        assertEquals(3, rows.size());
        assertEquals(142, rows.get(0).getSystolic());
        assertEquals(IndicatorColor.red, rows.get(0).getBpLevel());
    }

    /**
     * The detail screen's instructions, whose three pages show their images, and its removal of the monitor, sent to the
     * cloud at the next sync.
     */
    @Test
    public void theDetailScreenShowsTheGuideAndRemovesTheMonitor() throws Exception {
        pairedOnAnotherPhone(new Date());
        assertTrue(account.send("GET", "20140704/fit/" + account.gid + "/members/devices", null).contains(BpmMonitor.ADDRESS));
        openDetail();
        clickText(R.string.btn_instruction);
        assertTrue(log.toString(), screens.front() instanceof BpmGuideActivity);
        assertPages(R.id.img_new_feature, "bg_p");
        clickText(R.string.btn_start_use);
        assertTrue(screens.front() instanceof BpmDeviceDetailActivity);

        clickText(R.string.btn_disconnect);
        clickText(R.string.string_ok);
        assertEquals(EditAction.delete, SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.BloodPressureMonitor).modifyState);
        assertTrue(screens.front() instanceof MyDeviceActivity);
        screens.front().onBackPressed();
        screens.settle();
        DashboardActivity dashboard = (DashboardActivity) screens.front();
        pullDown(dashboard);
        waitFor(() -> !account.send("GET", "20140704/fit/" + account.gid + "/members/devices", null)
                .contains(BpmMonitor.ADDRESS));
    }

    /** The account's monitor, paired on another phone with user 2 and last synced at the time given. */
    private void pairedOnAnotherPhone(Date lastSync) throws Exception {
        account.send("POST", "20140704/fit/" + account.gid + "/members/devices", "{\"inputData\":[{\"gid\":\""
                + account.gid + "\",\"memberID\":\"" + memberId + "\",\"productLine\":\"MelriDor_BloodPressureMonitor\","
                + "\"uuid\":\"\",\"macAddress\":\"" + BpmMonitor.ADDRESS + "\",\"details\":{\"bpmUserId\":2},"
                + "\"lastSyncTime\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(lastSync)
                + "\"}]}");
    }

    /** From the dashboard (logging in first when needed): the monitor's detail screen, then its sync. */
    private void sync() throws Exception {
        openDetail();
        clickText(R.string.btn_start_sync_data);
        search();
        waitFor(() -> screens.front() instanceof ConnectBpmSuccessActivity);
        clickText(R.string.btn_success);
    }

    private void openDetail() throws Exception {
        openMyDevices();
        ListView devices = screens.front().findViewById(R.id.lv_mydevice_list);
        devices.performItemClick(devices, 0, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof BpmDeviceDetailActivity);
    }

    /** The two steps of the connect screen, then the search. */
    private void search() throws Exception {
        assertTrue(log.toString(), screens.front() instanceof ConnectBpmStepActivity);
        clickText(R.string.string_next);
        clickText(R.string.string_next);
    }

    /** The start (the first time), then the side menu's "My devices" of the member. */
    private void openMyDevices() throws Exception {
        if (screens.front() == null) {
            logIn();
        }
        assertTrue(log + screens.frontText(), screens.front() instanceof DashboardActivity);
        openMyDevices((DashboardActivity) screens.front());
    }

    private String cloudReadings() throws Exception {
        return account.send("GET", "v20150615/fit/" + account.gid + "/bpData/2000-01-01%2000:00:00/2100-01-01%2000:00:00",
                null);
    }

    private ArrayList<BloodPressureEntry> readings() {
        return SyncFlow.dataManager.getBloodPressuresAround(SyncFlow.getCurrentMember(), 5, new Date());
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue(log.toString(), System.currentTimeMillis() < end);
            screens.settle();
        }
    }

    /** Clicks the view that shows the text of the string, on the screen in front or else on its latest dialog. */
    @Override
    void clickText(int text) throws Exception {
        View view = find(screens.front().getWindow().getDecorView(), app.getString(text));
        if (view == null && ShadowDialog.getLatestDialog() != null) {
            view = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(text));
        }
        assertNotNull(log + app.getString(text), view);
        view.performClick();
        screens.settle();
    }

}
