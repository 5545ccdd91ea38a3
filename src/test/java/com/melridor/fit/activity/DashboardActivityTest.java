package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.customized.RefreshableView;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.host.CloudAccount;
import com.melridor.host.Screens;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dashboard (jobs C1-C5, B4), from the start: an account on the cloud stand-in, the log-in screen, then the
 * dashboard it opens.
 */
public class DashboardActivityTest extends StartedApp {

    private CloudAccount account;

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
    }

    private static Date ago(long seconds) {
        return new Date(System.currentTimeMillis() - seconds * 1000);
    }

    private static Date todayStart() {
        Date d = new Date();
        d.setHours(0);
        d.setMinutes(0);
        d.setSeconds(0);
        return d;
    }

    private static void weight(Date when, float kg) {
        WeightRecord w = new WeightRecord();
        w.memberId = SyncFlow.getCurrentMemberId();
        w.timestamp = when;
        w.weight = kg;
        SyncFlow.dataManager.saveWeight(w, EditAction.modify);
    }

    private static void steps(Date when, long steps) {
        ActivityEntry a = new ActivityEntry();
        a.memberId = SyncFlow.getCurrentMemberId();
        a.timestamp = when;
        a.steps = steps;
        a.distance = steps * 7 / 10;
        a.calories = steps / 20;
        SyncFlow.dataManager.saveActivity(a, EditAction.modify);
    }

    private void drag(DashboardActivity dashboard, float x0, float y0, float x1, float y1) throws Exception {
        long t = SystemClock.uptimeMillis();
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, x1, y1, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
        screens.settle();
    }

    /** Pulls the list down, and waits until the sync it starts has ended (the header closed, or Bluetooth asked for). */
    @Override
    void pullToSync(DashboardActivity dashboard) throws Exception {
        drag(dashboard, 300, 200, 300, 1400);
        for (int i = 0; i < 100 && !log.toString().contains("REQUEST_ENABLE") && (dashboard.refreshableView.getCurrentStatus()
                != RefreshableView.STATUS_REFRESH_FINISHED || dashboard.refreshableView.progressBar.getProgress() < 100); i++) {
            screens.settle();
        }
    }

    /** Clicks the remove icon of the order screen's row that shows the card's name. */
    private void removeCard(int name) throws Exception {
        View row = (View) find(screens.front().getWindow().getDecorView(), app.getString(name)).getParent();
        row.findViewById(com.melridor.fit.R.id.iv_delete_item_icon).performClick();
        screens.settle();
    }

    /** A GET of the fit API as another client of the account would send it. */
    private String cloudGet(String path) throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getBaseUrl() + "/v20151123/aaa/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection get = (HttpURLConnection) new URL(server.getBaseUrl() + "/" + path).openConnection();
        get.setRequestProperty("Cookie", cookie);
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** C1: the day's cards show the member's records from the local database; a swipe shows the day before. */
    @Test
    public void cardsShowTheDayAndASwipeChangesIt() throws Exception {
        DashboardActivity dashboard = logIn();
        assertTrue(screens.frontText().contains("Alice"));
        weight(ago(60), 59.9f);
        weight(new Date(todayStart().getTime() - 6 * 3600 * 1000), 62.5f);
        steps(ago(120), 4000);
        steps(ago(60), 321);
        SleepRecord sleep = new SleepRecord();
        sleep.memberId = SyncFlow.getCurrentMemberId();
        sleep.timestamp = new Date(todayStart().getTime() + 60000);
        sleep.score = 1;
        SyncFlow.dataManager.saveSleep(sleep, EditAction.modify);
        BloodPressureEntry bp = new BloodPressureEntry();
        bp.setMemberId(SyncFlow.getCurrentMemberId());
        bp.setSystolic(128);
        bp.setDiastolic(84);
        bp.setPulse(71);
        bp.setTimestamp(ago(60));
        SyncFlow.dataManager.saveBloodPressure(bp, EditAction.modify);
        dashboard.loadDashboard();

        String shown = cards(dashboard);
        assertTrue(shown, shown.contains("Today\n4321\n10000\n3.02\nkm\n216\n59.9\nkg\n"));
        assertTrue(shown, shown.contains("\n0\n10\n84\n128\n71\n"));

        drag(dashboard, 100, 300, 600, 300);
        shown = cards(dashboard);
        assertTrue(shown, shown.startsWith("Yesterday\n0\n"));
        assertTrue(shown, shown.contains("\n62.5\nkg\n"));
        assertFalse(shown, shown.contains("4321"));
    }

    /** C1: the weight and blood-pressure cards open their screens, whose month marks the day of the record. */
    @Test
    public void theWeightAndBloodPressureCardsOpenTheirScreens() throws Exception {
        DashboardActivity dashboard = logIn();
        Date now = new Date();
        weight(now, 60.4f);
        BloodPressureEntry bp = new BloodPressureEntry();
        bp.setMemberId(SyncFlow.getCurrentMemberId());
        bp.setSystolic(121);
        bp.setDiastolic(79);
        bp.setPulse(66);
        bp.setTimestamp(now);
        SyncFlow.dataManager.saveBloodPressure(bp, EditAction.modify);
        dashboard.loadDashboard();

        tapCard(dashboard, RecordType.scales);
        assertTrue(log.toString(), screens.front() instanceof ScalesTrendChart);
        assertTrue(marked(now.getDate()));
        assertFalse(marked(now.getDate() == 1 ? 2 : 1));
        screens.front().finish();
        screens.settle();

        tapCard(dashboard, RecordType.bloodPressure);
        assertTrue(log.toString(), screens.front() instanceof BloodPressureTrendChart);
        assertTrue(marked(now.getDate()));
        assertFalse(marked(now.getDate() == 1 ? 2 : 1));
    }

    private void tapCard(DashboardActivity dashboard, RecordType type) throws Exception {
        for (int i = 0; i < dashboard.items.size(); i++) {
            if (((DataItem) dashboard.items.get(i).get("Item")).type == type) {
                dashboard.listView.performItemClick(null, i, 0);
            }
        }
        screens.settle();
    }

    /** Whether the month of the screen in front marks the day. */
    private boolean marked(int day) {
        Activity front = screens.front();
        for (int i = 0; i < 42; i++) {
            TextView date = front.findViewById(front.getResources().getIdentifier("tvCalc_Date_" + i, "id", front.getPackageName()));
            ViewGroup cell = (ViewGroup) date.getParent();
            if (cell.getVisibility() == View.VISIBLE && String.valueOf(day).contentEquals(date.getText())) {
                return cell.getChildAt(1).getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    /**
     * B4: a member picked in the side menu gets the dashboard's cards, and SyncFlow works on that member; the one
     * dashboard shows them with its side menu closed.
     */
    @Test
    public void theSideMenuSwitchesTheMember() throws Exception {
        account.addMember("Bob", "180.0", "80.5");
        DashboardActivity dashboard = logIn();
        assertTrue(screens.frontText().contains("Alice"));

        openMembersDashboard(dashboard, 1);
        // the dashboard is single-top: the same one shows the member chosen
        assertSame(dashboard, screens.front());
        assertTrue(screens.frontText().contains("Bob"));
        assertTrue(cards(dashboard), cards(dashboard).contains("80.5\nkg\n"));
        assertEquals("Bob", SyncFlow.getCurrentMember().name);
        assertEquals(1, app.getSharedPreferences("LastMember", 0).getLong("LastMember", -1));
        assertEquals(View.GONE, dashboard.menuHolder.sideDrawer.getLeftBehindView().getVisibility());

        openMembersDashboard(dashboard, 0);
        assertSame(dashboard, screens.front());
        assertTrue(cards(dashboard), cards(dashboard).contains("61.5\nkg\n"));
        assertEquals("Alice", SyncFlow.getCurrentMember().name);
        assertTheOneDashboard();
    }

    /** The side menu's first child of the member's group: that member's dashboard. */
    private void openMembersDashboard(DashboardActivity dashboard, int member) throws Exception {
        dashboard.onMenuClick(null);
        ExpandableListView users = dashboard.menuHolder.userList;
        users.expandGroup(member);
        users.performItemClick(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(member, 0)), 0);
        screens.settle();
    }

    /**
     * C2: pulling the list with no device paired sends the local changes to the cloud and closes the header;
     * with Bluetooth off it asks to turn Bluetooth on.
     */
    @Test
    public void pullingSyncsToTheCloud() throws Exception {
        DashboardActivity dashboard = logIn();
        weight(ago(60), 60.2f);
        pullToSync(dashboard);
        String weights = cloudGet("20140704/fit/" + account.gid + "/weightData/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00");
        assertTrue(weights, weights.contains("60.2"));
        assertEquals(RefreshableView.STATUS_REFRESH_FINISHED, dashboard.refreshableView.getCurrentStatus());
        assertEquals(100, dashboard.refreshableView.progressBar.getProgress());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        pullToSync(dashboard);
        assertTrue(log.toString(), log.toString().contains("android.bluetooth.adapter.action.REQUEST_ENABLE"));
    }

    /** C2 without the cloud: the sync ends with an internet error, and the banner says the data waits on the phone. */
    @Test
    public void anUnreachableCloudShowsTheOfflineBanner() throws Exception {
        DashboardActivity dashboard = logIn();
        server.stop();
        // the banner hides itself 10 s (of the looper's clock) after it shows: it is looked for at each 20 ms step
        drag(dashboard, 300, 200, 300, 1400);
        for (int i = 0; i < 3000 && dashboard.internetStatusLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(log.toString(), View.VISIBLE, dashboard.internetStatusLayout.getVisibility());
        assertEquals(app.getString(com.melridor.fit.R.string.string_data_stored_will_be_synced),
                dashboard.internetStatusText.getText().toString());
    }

    /** C3: cards removed, added and dragged in the order screens keep their order on the next start. */
    @Test
    public void theCardOrderIsKept() throws Exception {
        DashboardActivity dashboard = logIn();
        dashboard.onMenuClick(null);
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, 1, 0);
        screens.settle();
        DashboardItemOrderActivity order = (DashboardItemOrderActivity) screens.front();
        removeCard(com.melridor.fit.R.string.string_item_steps);
        removeCard(com.melridor.fit.R.string.string_item_sleep);
        clickText(app.getString(com.melridor.fit.R.string.btn_item_add));
        assertTrue(screens.front() instanceof DashboardItemAddActivity);
        clickText(app.getString(com.melridor.fit.R.string.btn_steps_item_add));
        // the weight card, third row now, is held and dragged to the top of the list
        ListView rows = order.listView;
        View weight = rows.getChildAt(2);
        assertEquals(app.getString(com.melridor.fit.R.string.string_item_scales), ((TextView) ((ViewGroup) weight).getChildAt(0)).getText());
        long t = SystemClock.uptimeMillis();
        float x = weight.getWidth() / 2f;
        float y = weight.getTop() + weight.getHeight() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (; y > 0; y -= 10) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 0, 0));
        screens.settle();
        clickText(app.getString(com.melridor.fit.R.string.btn_save_order));
        assertTrue(screens.front() instanceof DashboardActivity);

        // the next start of the app, with the database it left
        DashboardActivity.selectedMember = null;
        SyncFlow.dataManager = null;
        screens = new Screens(null);
        dashboard = (DashboardActivity) screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String shown = cards(dashboard);
        // weight, distance, calories, BMI, goal, blood pressure, mood, then steps: no sleep card
        assertTrue(shown, shown.startsWith("Today\n61.5\nkg\n0.0\nm\n0\n"));
        assertTrue(shown, shown.endsWith("\n0\n0\n0\n0\n10000\n"));
    }

    /** C4: the share button, pressed twice, hands the dashboard's day, steps and weight, with its picture, to Facebook. */
    @Test
    public void shareSendsTheDashboard() throws Exception {
        DashboardActivity dashboard = logIn();
        steps(ago(60), 4321);
        dashboard.loadDashboard();
        screens.settle();
        screens.click("iv_dashboard_share");

        Field field = dashboard.sharePlatform.getClass().getDeclaredField("shareDialog");
        field.setAccessible(true);
        ShareLinkContent content = (ShareLinkContent) ((ShareDialog) field.get(dashboard.sharePlatform)).getShownContent();
        assertTrue(content.getContentDescription(), content.getContentDescription().contains(": 4321 steps, 61.5 kg"));
        // the picture: the cards' grey text and numbers on the screen's light background
        int[] pixels = pixels(content);
        int light = 0, text = 0;
        for (int pixel : pixels) {
            light += Color.green(pixel) > 200 ? 1 : 0;
            text += Color.green(pixel) < 160 ? 1 : 0;
        }
        assertTrue(light + " light, " + text + " text", light > pixels.length / 2 && text > 0);

        // a second share draws the picture again, with the day's new steps
        steps(ago(30), 100);
        dashboard.loadDashboard();
        screens.settle();
        screens.click("iv_dashboard_share");
        content = (ShareLinkContent) ((ShareDialog) field.get(dashboard.sharePlatform)).getShownContent();
        assertTrue(content.getContentDescription(), content.getContentDescription().contains(": 4421 steps, 61.5 kg"));
        assertFalse(Arrays.equals(pixels, pixels(content)));
    }

    /** The pixels of the picture shared. */
    private static int[] pixels(ShareLinkContent content) throws Exception {
        byte[] png = Files.readAllBytes(new File(content.getImageUrl().getPath()).toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return pixels;
    }

    /** C5: a newer app on the cloud stand-in raises the update dialog, and its download writes the file. */
    @Test
    public void aNewerAppIsDownloaded() throws Exception {
        byte[] apk = new byte[100000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        server.publishRelease(20150616, "MelriDor_Fit-2.1.1.apk", apk);
        logIn();
        assertTrue(log.toString(), log.toString().contains("+ service .api.cloud.Check_Update_Service"));
        String update = app.getString(com.melridor.fit.R.string.string_dashboard_app_update);
        AlertDialog dialog = null;
        for (int i = 0; i < 50 && dialog == null; i++) {
            screens.settle();
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && shown.isShowing()
                        && update.equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))) {
                    dialog = (AlertDialog) shown;
                }
            }
        }
        assertTrue(log.toString(), dialog != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(app.getExternalFilesDir(null), "MelriDor_Fit.apk");
        for (int i = 0; i < 50 && !log.toString().contains("application/vnd.android.package-archive"); i++) {
            screens.settle();
        }
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(log.toString(), log.toString().contains("application/vnd.android.package-archive"));
    }
}
