package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.SleepRecord;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareOneBand;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The CareOne band (jobs E3, E5, E14, J3) from the start: an account on the cloud stand-in with the member Alice, the
 * log-in screen, then the screens a user taps, with the CareOne stand-in in range.
 */
public class CareOneBandTest extends StartedApp {

    private CloudAccount account;
    private CareOneBand band;

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        if (band != null) {
            band.goOutOfRange();
            screens.settle();
        }
    }

    /** My devices, add, CareOne, Next: the scan finds the band and the setup runs until My devices is back. */
    private void pair(DashboardActivity dashboard) throws Exception {
        openMyDevices(dashboard);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(R.string.btn_add_care_one));
        assertTrue(log.toString(), screens.front() instanceof ConnectCareOneStepActivity);
        clickText(app.getString(R.string.string_next));
        settleUntil(MyDeviceActivity.class);
    }

    /** The first row of My devices: the band's detail screen. */
    private void openDetail() throws Exception {
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof CareOneDeviceDetailActivity);
    }

    /** E3: the setup binds the band, sets its clock, user info and units, and stores it with what it reported. */
    @Test
    public void pairingStoresTheBand() throws Exception {
        DashboardActivity dashboard = logIn();
        band = CareOneBand.putInRange(app);

        pair(dashboard);

        assertTrue(band.bound);
        assertTrue(Math.abs(band.clock().getTime() - System.currentTimeMillis()) < 5000);
        assertEquals(170, band.height);
        assertEquals(1, band.unit);
        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.CareOne);
        assertEquals(CareOneBand.ADDRESS, stored.macAddress);
        assertEquals("MelriDor_CAREONE", stored.productLine);
        assertEquals("87", stored.lastBatteryInfo);
        JSONObject details = new JSONObject(stored.details);
        assertEquals("4", details.getString("firmwareVersion"));
        assertEquals(band.serialNumber, details.getString("serialNumber"));
        assertEquals(CareOneBand.ADDRESS, app.getSharedPreferences("MelriDor_CAREONE", Context.MODE_PRIVATE)
                .getString("macAddress", ""));
    }

    /** The time on the day the days before today. */
    private static Date at(int daysAgo, int hour, int minute) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, hour);
        day.set(Calendar.MINUTE, minute);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** E5: the detail screen's sync sets the band, reads today's and earlier days' steps and sleep, and uploads them. */
    @Test
    public void syncTakesTheBandsDays() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        band = CareOneBand.putInRange(app);
        band.add(new CareOneBand.Steps(at(0, 0, 15), 120, 5, 90, 10))
                .add(new CareOneBand.Steps(at(1, 10, 0), 800, 30, 600, 15))
                .add(new CareOneBand.Steps(at(2, 9, 0), 300, 12, 220, 8))
                .add(new CareOneBand.Night(at(1, 7, 0), new int[] {1, 30}, new int[] {3, 30}))
                .add(new CareOneBand.Night(at(2, 6, 40), new int[] {3, 20}));
        pair(dashboard);
        band.battery = 64;

        openDetail();
        sync();

        assertEquals(10000, band.stepGoal);
        assertEquals(15, band.idleInterval);
        assertEquals("64", SyncFlow.dataManager.getDeviceByType(alice, DeviceType.CareOne).lastBatteryInfo);
        String steps = storedSteps(alice);
        assertEquals(steps, 3, steps.split(";").length);
        assertTrue(steps, steps.contains(at(1, 10, 0).getTime() + " 800;"));
        int deep = 0;
        for (SleepRecord s : SyncFlow.dataManager.getSleepBetween(alice, at(3, 0, 0), at(-1, 0, 0))) {
            deep += s.getScore() == 1 ? 1 : 0;
        }
        assertEquals(5, deep);
        assertTrue(!((BaseActivity) screens.front()).settingsHelper.isShowing());
        String allActivity = "20140613/fit/" + account.gid
                + "/care/activity/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00";
        String cloud = account.send("GET", allActivity, null);
        assertTrue(cloud, cloud.contains("800") && cloud.contains("300"));

        // A later slot on the band, synced again: each item still once, at its slot's end, here and in the cloud.
        band.add(new CareOneBand.Steps(at(1, 11, 0), 200, 8, 150, 5));
        band.heard.clear();
        sync();
        steps = storedSteps(alice);
        assertEquals(steps, 4, steps.split(";").length);
        assertTrue(steps, steps.contains(at(1, 10, 0).getTime() + " 800;" + at(1, 11, 0).getTime() + " 200;"));
        int cloudRows = 0;
        JSONArray rows = new JSONObject(account.send("GET", allActivity, null)).getJSONArray("returnData");
        for (int i = 0; i < rows.length(); i++) {
            cloudRows += rows.getJSONObject(i).getInt("steps") > 0 ? 1 : 0;
        }
        assertEquals(rows.toString(), 4, cloudRows);
    }

    /** Taps Sync on the detail screen and waits until the band's transfers are taken and the sync reports its end. */
    private void sync() throws Exception {
        clickText(app.getString(R.string.btn_sync));
        for (int i = 0; i < 30 && (!band.heard.contains("H 0802010000000000") || syncing); i++) {
            screens.settle();
        }
    }

    /** The member's stored steps of the last three days, each "time steps;" in time order. */
    private static String storedSteps(long member) {
        StringBuilder steps = new StringBuilder();
        for (ActivityEntry a : SyncFlow.dataManager.getActivitiesBetween(member, at(3, 0, 0), at(-1, 0, 0))) {
            if (a.getSteps() > 0) {
                steps.append(a.getTimestamp().getTime()).append(' ').append(a.getSteps()).append(';');
            }
        }
        return steps.toString();
    }

    /** E14: removing the band sends it the magic packet that unbinds it, forgets it and deletes its row. */
    @Test
    public void removingUnbindsTheBand() throws Exception {
        DashboardActivity dashboard = logIn();
        band = CareOneBand.putInRange(app);
        pair(dashboard);
        openDetail();

        clickText(app.getString(R.string.btn_disconnect));
        AlertDialog remove = (AlertDialog) ShadowDialog.getLatestDialog();
        remove.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();

        assertTrue(!band.bound);
        assertEquals("F 040255aa55aa0000", band.heard.get(band.heard.size() - 1));
        assertEquals(EditAction.delete, SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.CareOne).getModifyState());
        assertEquals("", app.getSharedPreferences("MelriDor_CAREONE", Context.MODE_PRIVATE).getString("macAddress", "?"));
        assertTrue(!band.isLinked());
    }

    /** Clicks a row of the CareOne bench's command list. */
    private void command(int row) throws Exception {
        ListView list = screens.front().findViewById(R.id.lv_test_item);
        list.performItemClick(null, row, row);
        screens.settle();
    }

    /** What the app logged of the band's answers. */
    private static String answers() {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Care One")) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * J3: the bench, started by intent, connects to the typed address; each command reaches the band as its code
     * builds it (some labels name another command) and the answer comes back to the app; its sync runs to the end.
     */
    @Test
    public void benchCommandsReachTheBand() throws Exception {
        logIn();
        band = CareOneBand.putInRange(app);
        screens.launch(new Intent(app, Engineer_Menu.class));
        ListView menu = screens.front().findViewById(R.id.lv_engineer_menu);
        menu.performItemClick(null, 2, 2);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof EngineerCareOneTest);
        screens.type("et_mac_addr", CareOneBand.ADDRESS);

        command(0); // Scan Device & Connect
        assertTrue(band.isLinked());
        command(4); // Get Device Basic Info.
        command(6); // "Get Device Timestamp" asks for the battery
        command(12); // Set Target Step
        command(13); // Set User Info.
        command(15); // Set Idle Alert
        command(16); // Set Anti-Lost
        assertTrue(answers(), answers().contains("data = 2 1 0 0 4 0 0 87 "));
        assertTrue(answers(), answers().contains("data = 2 3 0 0 87 "));
        assertEquals(10000, band.stepGoal);
        assertEquals(162, band.height);
        assertEquals(30, band.idleInterval);
        assertEquals(63, band.idleDays);
        assertTrue(band.antiLost);
        // "Set Alarms": seven alarms 2 s apart, in slots 0..6 (the band keeps 1..10); the tap returns at once
        ListView list = screens.front().findViewById(R.id.lv_test_item);
        long tapped = System.currentTimeMillis();
        list.performItemClick(null, 11, 11);
        assertTrue(System.currentTimeMillis() - tapped < 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        screens.settle();
        for (int i = 1; i < 7; i++) {
            assertEquals(band.heard.toString(), i, band.alarms[i][0]);
        }
        command(19); // "Set Notify Switch All On" reboots the band
        assertEquals(1, band.reboots);

        final boolean[] complete = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                complete[0] |= intent.getBooleanExtra("_SYNC_FLOW_IS_SYNC_COMPLETE_", false);
            }
        }, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
        command(3); // Get Health Data: the careOneAndCloud sync
        for (int i = 0; i < 20 && !complete[0]; i++) {
            screens.settle();
        }
        assertTrue(complete[0]);
    }
}
