package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.ui.customized.RefreshableView;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareBand;
import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.CareXBand;
import com.melridor.host.device.DfuTarget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Band firmware update (E15) and rescue (E16) from the start: an account with the member Alice, the log-in screen,
 * then the screens a user taps, with the band stand-ins in range; the band takes the image in its bootloader.
 */
public class FirmwareUpdateTest extends StartedApp {

    private CareOneBand band;
    private CareBand care;

    private CloudAccount account;

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        // the listener goes before the bands do
        unbindListener();
        if (band != null) {
            band.goOutOfRange();
            if (band.bootloader != null) {
                band.bootloader.goOutOfRange();
            }
            screens.settle();
        }
        if (care != null) {
            care.goOutOfRange();
            if (care.bootloader != null) {
                care.bootloader.goOutOfRange();
            }
            screens.settle();
        }
    }

    /**
     * Lets the app run until the screen in front is one of the kind, for up to five minutes of the app's clock (the
     * update's retries wait out six 12 s watchdogs).
     */
    private void waitFor(Class<? extends Activity> screen) throws Exception {
        long end = SystemClock.uptimeMillis() + 300000;
        while (SystemClock.uptimeMillis() < end && !screen.isInstance(screens.front())) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), screen.isInstance(screens.front()));
    }

    /** My devices, add, CareOne, Next: the scan finds the band and the setup stores it; then its detail screen. */
    private void pairAndOpenDetail(DashboardActivity dashboard) throws Exception {
        openMenu(dashboard, 3);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(R.string.btn_add_care_one));
        clickText(app.getString(R.string.string_next));
        waitFor(MyDeviceActivity.class);
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof CareOneDeviceDetailActivity);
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
     * the success screen follows, the mark cleared. Back on the dashboard, which offers no update, the user gives
     * notification access and the listener Android then binds links the band again.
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
        assertTrue(updating(DeviceType.CareOne));
        toTheSuccessScreen();

        assertArrayEquals(careOneImage(), band.bootloader.image);
        assertEquals(4, band.firmwareVersion);
        assertTrue(!updating(DeviceType.CareOne));
        clickText(app.getString(R.string.string_ok));
        waitFor(DashboardActivity.class);
        grantNotificationAccess();
        for (int i = 0; i < 20 && !BleController.isConnectionReady(); i++) {
            screens.settle();
        }
        assertTrue(BleController.isConnectionReady());
        assertEquals(null, ((DashboardActivity) screens.front()).firmwareDialog);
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
        toTheSuccessScreen();

        assertEquals("MelriDor CARE firmware 2.01.03, a stand-in image\n", new String(stuck.image, "US-ASCII"));
        assertTrue(!stuck.isLinked());
    }

    /**
     * The rescue guide, which the side menu's rescue and the update warning start in place of theirs when
     * FitUtils.isFeatureEnabled() (hard-wired off), started as the menu does: each of its three pages shows its image.
     */
    @Test
    public void theRescueGuideShowsItsPages() throws Exception {
        logIn();
        screens.launch(new Intent(app, CareFirmwareUpdateGuide.class).putExtra("guideTitle",
                app.getString(R.string.string_sliding_menu_rescue)));
        assertTrue(log.toString(), screens.front() instanceof CareFirmwareUpdateGuide);
        assertPages(R.id.img_guides, "web_connect");
    }

    /**
     * My devices, add, the Care or CareX, Next, the code the band shows (and the CareX's "initial device" prompt); then
     * notification access, whose listener Android binds and which links the band a minute after.
     */
    private void pairCare(DashboardActivity dashboard, boolean careX) throws Exception {
        openMenu(dashboard, 3);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(careX ? R.string.btn_add_care_x : R.string.btn_add_care));
        clickText(app.getString(R.string.string_next));
        waitFor(careX ? ConnectCareXStepPairing.class : ConnectCareStepPairing.class);
        screens.type("ed_pairingcodes", care.shownCode());
        screens.settle();
        for (int i = 0; careX && i < 20 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            screens.settle();
        }
        if (careX) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(MyDeviceActivity.class);
        grantNotificationAccess();
        for (int i = 0; i < 20 && !(careX ? CareXProfile.profile : CareProfile.profile).isConnected(); i++) {
            screens.settle();
        }
        assertTrue(care.heard.toString(), (careX ? CareXProfile.profile : CareProfile.profile).isConnected());
    }

    private boolean updating(DeviceType type) throws Exception {
        return new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), type).details)
                .optBoolean("isUpdateingFirmware");
    }

    /** The data records of a .hex in the app's assets. */
    private byte[] hexImage(String asset) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(app.getAssets().open(asset), "US-ASCII"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line; (line = in.readLine()) != null; ) {
            for (int i = 0; line.startsWith("00", 7) && i < Integer.parseInt(line.substring(1, 3), 16); i++) {
                out.write(Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16));
            }
        }
        return out.toByteArray();
    }

    /** The warning's three steps, then the update screen. */
    private void updateThroughTheWarning() throws Exception {
        assertTrue(log.toString(), screens.front() instanceof CareFirmwareUpdateWarring);
        for (int step = 0; step < 3; step++) {
            clickText(app.getString(R.string.string_next));
        }
        waitFor(CareFirmwareUpdateActivity.class);
    }

    /** The update screen until it hands on to the info screen, then its Next: the success screen. */
    private void toTheSuccessScreen() throws Exception {
        waitFor(CareFirmwareUpdateInfo.class);
        clickText(app.getString(R.string.string_next));
        waitFor(CareFirmwareUpdateSuccess.class);
    }

    /**
     * E15 for a CareX: its detail screen offers the newer firmware; the warning's three steps tell the band to update,
     * it enters its bootloader ("MTK4") and takes the CareX's .hex from the assets whole while its row is marked
     * updating; the success screen follows, the row holds the new version, and the band starts again with it.
     */
    @Test
    public void careXTakesItsHexInItsBootloader() throws Exception {
        DashboardActivity dashboard = logIn();
        care = CareXBand.putInRange(app);
        care.firmware = "2.01.02";
        pairCare(dashboard, true);
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof CareXDeviceDetailActivity);

        clickText(app.getString(R.string.btn_update_firmware));
        updateThroughTheWarning();
        assertTrue(updating(DeviceType.CareX));
        waitFor(CareFirmwareUpdateInfo.class);
        assertTrue(care.heard.toString(), care.heard.get(care.heard.size() - 1).startsWith("15"));
        clickText(app.getString(R.string.string_next));
        waitFor(CareFirmwareUpdateSuccess.class);

        assertArrayEquals(hexImage("MelriDor_CAREX_2.01.03.hex"), care.bootloader.image);
        assertEquals("2.01.03", care.firmware);
        assertTrue(!updating(DeviceType.CareX));
        assertEquals("2.01.03", new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.CareX).details).getString("firmwareVersion"));
        clickText(app.getString(R.string.string_ok));
        waitFor(DashboardActivity.class);
    }

    /**
     * E15 with the band gone during the update: the Care enters its bootloader ("MTK") and leaves; the update screen
     * retries until it gives up on the fail screen, whose retry, with the band back, runs the update to its end.
     */
    @Test
    public void careGoneDuringTheUpdateEndsInTheFailScreenWhoseRetrySucceeds() throws Exception {
        DashboardActivity dashboard = logIn();
        care = CareBand.putInRange(app);
        care.firmware = "2.01.02";
        pairCare(dashboard, false);
        clickRow(R.id.lv_mydevice_list, 0);
        clickText(app.getString(R.string.btn_update_firmware));
        updateThroughTheWarning();
        care.bootloader.goOutOfRange();

        waitFor(CareFirmwareUpdateFail.class);
        assertTrue(updating(DeviceType.Care));
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ids_dialog_rebootbt_msg), String.valueOf(shadowOf(restart).getMessage()));
        restart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        care.bootloader.comeInRange();
        clickText(app.getString(R.string.btn_retry));
        updateThroughTheWarning();
        toTheSuccessScreen();

        assertArrayEquals(hexImage("MelriDor_CARE_2.01.03.hex"), care.bootloader.image);
        assertEquals("2.01.03", care.firmware);
    }

    /**
     * E15's offer of dialog 2002: a Care whose update broke off, its row still marked updating, waits in its
     * bootloader; the dashboard's scan finds it and offers its update, which opens the warning.
     */
    @Test
    public void dashboardOffersTheUpdateToABandLeftInItsBootloader() throws Exception {
        DashboardActivity dashboard = logIn();
        DeviceInfoEntry row = storeDevice(SyncFlow.getCurrentMemberId(), DeviceType.Care, "MelriDor_CARE", "00:1A:7D:DA:71:C7",
                "{\"isUpdateingFirmware\":true}", new Date());
        DfuTarget.putInRange(app, "MTK", row.macAddress);
        openMyDevices(dashboard);
        screens.front().onBackPressed();
        waitFor(DashboardActivity.class);
        dashboard = (DashboardActivity) screens.front();
        for (int i = 0; i < 20 && dashboard.firmwareDialog == null; i++) {
            screens.settle();
        }
        AlertDialog offer = (AlertDialog) dashboard.firmwareDialog;
        assertTrue(log.toString(), offer != null && offer.isShowing());
        assertEquals(app.getString(R.string.string_dialog_firmware_update_waiting), String.valueOf(shadowOf(offer).getMessage()));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof CareFirmwareUpdateWarring);
    }

    /** Pulls the dashboard down to sync and waits for the sync's end; the firmware prompt shown then, or null. */
    private AlertDialog syncForPrompt() throws Exception {
        DashboardActivity dashboard = (DashboardActivity) screens.front();
        int shown = ShadowDialog.getShownDialogs().size();
        // the bar still shows the last sync's 100 %: from 0, the wait below ends with this sync
        dashboard.refreshableView.progressBar.setProgress(0);
        pullDown(dashboard);
        for (int i = 0; i < 60 && (dashboard.refreshableView.getCurrentStatus() != RefreshableView.STATUS_REFRESH_FINISHED
                || dashboard.refreshableView.progressBar.getProgress() < 100); i++) {
            screens.settle();
        }
        screens.settle();
        AlertDialog prompt = null;
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= shown; i--) {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(i);
            if (app.getString(R.string.string_dialog_firmware_update_title).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
                assertEquals("one prompt a sync", null, prompt);
                prompt = dialog;
            }
        }
        return prompt;
    }

    private int askCount() throws Exception {
        return new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.Care)
                .details).getInt("askUpdateDFU");
    }

    /**
     * E15's prompt: a sync with a Care whose firmware is older than the asset's offers the update once, on the one
     * dashboard that My devices' Back returns to; each offer counts down the band's ask counter, which "ask later" raises
     * by two (and lowers again when unticked); at 0 no sync asks again.
     */
    @Test
    public void dashboardAsksForTheNewFirmwareUntilItsCounterRunsOut() throws Exception {
        DashboardActivity dashboard = logIn();
        care = CareBand.putInRange(app);
        care.firmware = "2.01.02";
        pairCare(dashboard, false);
        screens.front().onBackPressed();
        waitFor(DashboardActivity.class);

        AlertDialog prompt = syncForPrompt();
        assertTrue(log.toString(), prompt != null);
        int count = askCount();
        assertEquals(2, count);
        android.widget.CheckBox askLater = (android.widget.CheckBox) find(prompt.getWindow().getDecorView(),
                app.getString(R.string.string_dashboard_ask_later));
        askLater.performClick();
        assertEquals(count + 2, askCount());
        askLater.performClick();
        assertEquals(count, askCount());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        while (count > 0) {
            prompt = syncForPrompt();
            assertTrue(log.toString() + care.heard, prompt != null);
            assertEquals(--count, askCount());
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        assertEquals(null, syncForPrompt());
        assertTheOneDashboard();
    }

    /**
     * E15, then E5: after a Care's update the app has let go of the band, so the detail screen's sync ends in the
     * "restart Bluetooth" dialog; its restart switches Bluetooth off and on again, the listener links the band from its
     * stored address (as it does after the user's own off and on) and the dashboard's pull takes its records to the
     * database and the cloud. The success screen returns to the one dashboard.
     */
    @Test
    public void careLinksAgainWhenBluetoothComesBackOnAfterItsUpdate() throws Exception {
        DashboardActivity dashboard = logIn();
        care = CareBand.putInRange(app, CareBand.Record.steps(noon(2), 4321, 3100, 150));
        care.firmware = "2.01.02";
        pairCare(dashboard, false);
        clickRow(R.id.lv_mydevice_list, 0);
        clickText(app.getString(R.string.btn_update_firmware));
        updateThroughTheWarning();
        toTheSuccessScreen();
        clickText(app.getString(R.string.string_ok));
        waitFor(DashboardActivity.class);
        assertTrue(!CareProfile.profile.isConnected());

        openMyDevices((DashboardActivity) screens.front());
        clickRow(R.id.lv_mydevice_list, 0);
        clickText(app.getString(R.string.btn_sync));
        for (int i = 0; i < 40 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            screens.settle();
        }
        AlertDialog restart = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ids_dialog_rebootbt_msg), String.valueOf(shadowOf(restart).getMessage()));
        restart.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(!BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertLinksAgain(); // the restart's own switch-on, 3 s after its switch-off
        // the user's switch: off alone drops the link (after the wait for a restart's switch-on), on links again
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(!CareProfile.profile.isConnected());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertLinksAgain();

        screens.front().onBackPressed();
        screens.settle();
        screens.front().onBackPressed();
        waitFor(DashboardActivity.class);
        pullToSync((DashboardActivity) screens.front());
        assertEquals(4321, SyncFlow.dataManager.getAllActivities().get(0).steps);
        String cloud = account.send("GET", "20140613/fit/" + account.gid
                + "/care/activity/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(cloud, cloud.contains("4321"));
        assertTheOneDashboard();
    }

    private void assertLinksAgain() throws Exception {
        // the band's link waits a minute after the phone's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        for (int i = 0; i < 20 && !CareProfile.profile.isConnected(); i++) {
            screens.settle();
        }
        assertTrue(care.heard.toString(), BluetoothAdapter.getDefaultAdapter().isEnabled() && CareProfile.profile.isConnected());
    }
}
