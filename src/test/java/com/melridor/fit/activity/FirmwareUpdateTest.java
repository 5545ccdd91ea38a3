package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.host.CloudAccount;
import com.melridor.host.HostSetup;
import com.melridor.host.Screens;
import com.melridor.host.account.ShadowWsfmsAccountManager;
import com.melridor.host.cloud.CloudServer;
import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.DfuTarget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Band firmware update (E15) and rescue (E16) from the start: an account with the member Alice, the log-in screen,
 * then the screens a user taps, with the band stand-ins in range; the band takes the image in its bootloader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWsfmsAccountManager.class)
public class FirmwareUpdateTest {

    private static final String EMAIL = "alice@example.com";
    private static final String PASSWORD = "password1";

    private CloudServer server;
    private Application app;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private Screens screens;
    private CareOneBand band;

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
        CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD).addMember("Alice", "170.0", "61.5");
        screens = new Screens(new PrintStream(log, true));
    }

    @After
    public void tearDown() throws Exception {
        if (band != null) {
            band.goOutOfRange();
            if (band.bootloader != null) {
                band.bootloader.goOutOfRange();
            }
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

    /** Lets the app run until the screen in front is one of the kind. */
    private void waitFor(Class<? extends Activity> screen) throws Exception {
        for (int i = 0; i < 300 && !screen.isInstance(screens.front()); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), screen.isInstance(screens.front()));
    }

    /** My devices, add, CareOne, Next: the scan finds the band and the setup stores it; then its detail screen. */
    private void pairAndOpenDetail(DashboardActivity dashboard) throws Exception {
        dashboard.onMenuClick(null);
        ExpandableListView users = dashboard.menuHolder.userList;
        users.expandGroup(0);
        users.performItemClick(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 3)), 0);
        screens.settle();
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(R.string.btn_add_care_one));
        clickText(app.getString(R.string.string_next));
        waitFor(MyDeviceActivity.class);
        ListView list = screens.front().findViewById(R.id.lv_mydevice_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof CareOneDeviceDetailActivity);
    }

    private boolean updating() throws Exception {
        return new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.CareOne)
                .details).optBoolean("isUpdateingFirmware");
    }

    /** The application image of the CareOne firmware in the app's assets. */
    private byte[] careOneImage() throws Exception {
        ZipInputStream zip = new ZipInputStream(app.getAssets().open("MelriDor_CAREONE_4.zip"));
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            if (entry.getName().endsWith(".bin")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];
                for (int n; (n = zip.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            }
        }
        throw new AssertionError("no .bin in the zip");
    }

    /**
     * E15: the CareOne's detail screen › update, the warning's three steps: the band enters its bootloader, the image
     * from the assets reaches it whole while the band's row is marked updating, the band starts the new firmware and
     * the success screen follows.
     */
    @Test
    public void careOneTakesTheImageFromTheAssets() throws Exception {
        DashboardActivity dashboard = logIn();
        band = CareOneBand.putInRange(app);
        band.firmwareVersion = 3;
        pairAndOpenDetail(dashboard);

        clickText(app.getString(R.string.btn_update_firmware));
        assertTrue(log.toString(), screens.front() instanceof CareFirmwareUpdateWarring);
        for (int step = 0; step < 3; step++) {
            clickText(app.getString(R.string.string_next));
        }
        waitFor(CareFirmwareUpdateActivity.class);
        assertTrue(updating());
        waitFor(CareFirmwareUpdateInfo.class);
        clickText(app.getString(R.string.string_next));
        waitFor(CareFirmwareUpdateSuccess.class);

        assertArrayEquals(careOneImage(), band.bootloader.image);
        assertEquals(4, band.firmwareVersion);
    }

    /**
     * E16: a Care stuck in its bootloader ("MTK"): the side menu's rescue finds it in its scan and the same update
     * runs to its end; the band takes the image of the Care's .hex from the assets.
     */
    @Test
    public void rescueFindsACareInItsBootloaderAndUpdatesIt() throws Exception {
        DashboardActivity dashboard = logIn();
        DfuTarget stuck = DfuTarget.putInRange(app, "MTK", "00:1A:7D:DA:71:C7");

        dashboard.onMenuClick(null);
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, 2, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof CareRecoverGuide);
        clickText(app.getString(R.string.btn_recover));
        waitFor(CareFirmwareUpdateWarring.class);
        for (int step = 0; step < 3; step++) {
            clickText(app.getString(R.string.string_next));
        }
        waitFor(CareFirmwareUpdateInfo.class);
        clickText(app.getString(R.string.string_next));
        waitFor(CareFirmwareUpdateSuccess.class);

        assertEquals("MelriDor CARE firmware 2.01.03, a stand-in image\n", new String(stuck.image, "US-ASCII"));
        assertTrue(!stuck.isLinked());
    }
}
