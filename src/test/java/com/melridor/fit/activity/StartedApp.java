package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.DrugNotificationScheduler;
import com.melridor.fit.service.NotificationListener;
import com.melridor.fit.ui.customized.RefreshableView;
import com.melridor.host.HostSetup;
import com.melridor.host.Screens;
import com.melridor.host.account.ShadowWsfmsAccountManager;
import com.melridor.host.cloud.CloudServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the tests of the app's screens share: the cloud stand-in and the host's setup (Bluetooth on), the app's statics
 * that outlive a test in this class loader reset, the host's screens with their log, whether the app's last sync report
 * said a sync runs; then the start (log in), the side menu, taps on a shown text, the dashboard's pull to sync and
 * notification access as a user gives them. A test class registers its account on the cloud stand-in in its own
 * @Before, which runs after this one's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWsfmsAccountManager.class)
abstract class StartedApp {

    static final String EMAIL = "alice@example.com";
    static final String PASSWORD = "password1";

    CloudServer server;
    Application app;
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    Screens screens;
    /** The notification listener that Android bound once access was given, null before. */
    ServiceController<NotificationListener> listener;
    /** The handler the listener's FitExceptionHandler replaces. */
    private Thread.UncaughtExceptionHandler handler;
    /** Whether the app's last sync report said a sync runs. */
    boolean syncing;

    @Before
    public void startHost() throws Exception {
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
        AppState.notificationListener = null;
        // a listener bound by an earlier test stays the drug scheduler's context (its alarms would go to that test's
        // AlarmManager)
        DrugNotificationScheduler.setFallbackContext(null);
        CareProfile.profile.uninit();
        CareXProfile.profile.uninit();
        DashboardActivity.selectedMember = null;
        DashboardActivity.selectedDate = new Date();
        screens = new Screens(new PrintStream(log, true));
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncing = intent.getBooleanExtra("_SYNC_FLOW_IS_SYNCING_", false);
            }
        }, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
    }

    @After
    public void stopHost() {
        unbindListener();
        if (SyncFlow.getContext() != null) {
            SyncFlow.stopSync();
        }
        CareProfile.profile.uninit();
        CareXProfile.profile.uninit();
        server.stop();
    }

    /**
     * Android unbinds the notification listener (a test that takes its band away does this first), and the handler that
     * the listener's FitExceptionHandler replaced is put back.
     */
    void unbindListener() {
        if (listener != null) {
            listener.unbind().destroy();
            listener = null;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The start: the log-in screen, the account's e-mail and password, then the dashboard. */
    DashboardActivity logIn(String email) throws Exception {
        screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.type("edt_email", email);
        screens.type("edt_password", PASSWORD);
        screens.click("login");
        assertTrue(log + screens.frontText(), screens.front() instanceof DashboardActivity);
        return (DashboardActivity) screens.front();
    }

    DashboardActivity logIn() throws Exception {
        return logIn(EMAIL);
    }

    /** The side menu's child of the first member (3 is "My devices", 4 the step goal). */
    void openMenu(DashboardActivity dashboard, int child) throws Exception {
        dashboard.onMenuClick(null);
        ExpandableListView users = dashboard.menuHolder.userList;
        users.expandGroup(0);
        users.performItemClick(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        screens.settle();
    }

    /** The screen in front is the dashboard, its side menu closed, and the only screen: its Back leaves the app. */
    void assertTheOneDashboard() throws Exception {
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertEquals(View.GONE,
                ((DashboardActivity) screens.front()).menuHolder.sideDrawer.getLeftBehindView().getVisibility());
        screens.front().onBackPressed();
        screens.settle();
        assertEquals(log.toString(), null, screens.front());
    }

    void openMyDevices(DashboardActivity dashboard) throws Exception {
        openMenu(dashboard, 3);
        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
    }

    /** Taps the row at the position of the list of the screen in front. */
    void clickRow(int id, int position) throws Exception {
        ListView list = screens.front().findViewById(id);
        list.performItemClick(list.getChildAt(position), position, position);
        screens.settle();
    }

    /** The guide in front shows the images of the name, 1 to 3, a page each, as a finger swipes from one to the next. */
    void assertPages(int imageId, String name) {
        Activity guide = screens.front();
        ImageView page = guide.findViewById(imageId);
        for (int p = 1; p <= 3; p++) {
            if (p > 1) {
                swipe(guide);
            }
            assertTrue("page " + p, shows(page, name + p));
        }
    }

    /** A finger swiping the screen from right to left. */
    static void swipe(Activity screen) {
        screen.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 400, 0));
        screen.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /** Clicks the view of the screen in front that shows the text. */
    void clickText(String shown) throws Exception {
        View view = find(screens.front().getWindow().getDecorView(), shown);
        assertTrue(shown + " in " + screens.frontText(), view != null);
        view.performClick();
        screens.settle();
    }

    void clickText(int shown) throws Exception {
        clickText(app.getString(shown));
    }

    /** The weight picker that the button opens, set to kg and tenths (metric) and confirmed. */
    void pickWeight(int button, int kg, int tenths) throws Exception {
        clickText(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_weight_integer_metric)).setValue(kg);
        ((NumberPicker) dialog.findViewById(R.id.np_weight_decimal_place_metric)).setValue(tenths);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    static View find(View view, String shown) {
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

    void settleUntil(Class<?> screen) throws Exception {
        for (int i = 0; i < 20 && !screen.isInstance(screens.front()); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), screen.isInstance(screens.front()));
    }

    /** The dashboard's list pulled down, as a finger does, and the sync it starts run to its end. */
    void pullToSync(DashboardActivity dashboard) throws Exception {
        pullDown(dashboard);
        screens.settle();
        for (int i = 0; i < 100 && (dashboard.refreshableView.getCurrentStatus() != RefreshableView.STATUS_REFRESH_FINISHED
                || dashboard.refreshableView.progressBar.getProgress() < 100); i++) {
            screens.settle();
        }
    }

    /** The dashboard's list pulled down, as a finger does. */
    void pullDown(DashboardActivity dashboard) throws Exception {
        long t = SystemClock.uptimeMillis();
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 300, 800, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_MOVE, 300, 1400, 0));
        dashboard.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 300, 1400, 0));
    }

    /** Notification access given: Android binds the app's listener, which links the paired bands a minute after. */
    void grantNotificationAccess() {
        ComponentName component = new ComponentName(app, NotificationListener.class);
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", component.flattenToString());
        handler = Thread.getDefaultUncaughtExceptionHandler();
        listener = Robolectric.buildService(NotificationListener.class,
                new Intent(NotificationListenerService.SERVICE_INTERFACE).setComponent(component)).create().bind();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    /** Noon of the day the days before today. */
    static Date noon(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        day.set(Calendar.HOUR_OF_DAY, 12);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTime();
    }

    /** A device the member had paired before: its row in the app's database, to be synced. */
    static DeviceInfoEntry storeDevice(long memberId, DeviceType type, String productLine, String macAddress,
            String details, Date lastSyncTime) {
        DeviceInfoEntry device = new DeviceInfoEntry();
        device.memberId = memberId;
        device.deviceType = type;
        device.productLine = productLine;
        device.macAddress = macAddress;
        device.uuid = "";
        device.details = details;
        device.lastSyncTime = lastSyncTime;
        SyncFlow.dataManager.insertDevice(device, EditAction.modify);
        return device;
    }

    /** A row of a list of choices (item_choice_img_text) as its adapter draws it: its two images, its name the only text. */
    static void assertChoiceRow(ListView list, int position, String name) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        collect(row, text);
        assertEquals(name + "\n", text.toString());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_choice_item_img)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.iv_choice_item_img_go)).getDrawable());
    }

    /** Whether the image view shows the app's drawable of the name. */
    boolean shows(ImageView view, String drawable) {
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int id = app.getResources().getIdentifier(drawable, "drawable", app.getPackageName());
        return shown != null && id != 0 && shown.sameAs(BitmapFactory.decodeStream(app.getResources().openRawResource(id)));
    }

    /** The texts of all the cards of the dashboard's list, one a line, as the list's adapter draws them. */
    static String cards(DashboardActivity dashboard) {
        StringBuilder text = new StringBuilder();
        ListView list = dashboard.listView;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collect(list.getAdapter().getView(i, null, list), text);
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
