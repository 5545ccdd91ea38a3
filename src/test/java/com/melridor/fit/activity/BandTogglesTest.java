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
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.CareBand;
import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.CareXBand;
import com.melridor.host.device.LePeripheral;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The band toggles of the detail screens with their tips (E13), and the unit of Settings written to the band (I1), from
 * the start: an account on the cloud stand-in with the member Alice (61.5 kg), the log-in screen, a band paired from My
 * devices, then the screens a user taps.
 */
public class BandTogglesTest extends StartedApp {

    private LePeripheral band;
    private DashboardActivity dashboard;
    private boolean synced;

    @Before
    public void setUp() throws Exception {
        CloudAccount account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        account.addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        unbindListener();
        if (band != null) {
            band.goOutOfRange();
            screens.settle();
        }
    }

    /** Logs in, then pairs the band in range from My devices with its button; My devices is in front after. */
    private void logInAndPair(int button) throws Exception {
        dashboard = logIn();
        openMyDevices(dashboard);
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(button));
        clickText(app.getString(R.string.string_next));
        if (button != R.string.btn_add_care_one) {
            settleUntil(button == R.string.btn_add_care ? ConnectCareStepPairing.class : ConnectCareXStepPairing.class);
            screens.type("ed_pairingcodes", ((CareBand) band).shownCode());
        }
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && app.getString(R.string.string_dialog_message_initial_device).equals(
                            String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()))) {
                // the CareX asks whether to set the band up anew
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        assertTrue(log + screens.frontText(), screens.front() instanceof MyDeviceActivity);
    }

    /**
     * The user grants the notification access and Android binds the listener, which links to the CareX with its
     * pairing a minute after (its pairing screens leave it unlinked).
     */
    private void bindListener() throws Exception {
        grantNotificationAccess();
        for (int i = 0; i < 20 && !CareXProfile.profile.isConnected(); i++) {
            screens.settle();
        }
        assertTrue(CareXProfile.profile.isConnected());
    }

    /** My devices' row of the band: its detail screen, with the sync broadcasts heard from then on. */
    private BaseActivity openDetail() throws Exception {
        clickRow(R.id.lv_mydevice_list, 0);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced |= intent.getBooleanExtra("_SYNC_FLOW_IS_SYNC_COMPLETE_", false)
                        || intent.getIntExtra("_SYNC_FLOW_PROGRESS_", 0) == 100;
            }
        }, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
        return (BaseActivity) screens.front();
    }

    /** Taps the toggle (or radio button) of the screen in front; the sync it starts runs to its end. */
    private void tap(int id) throws Exception {
        synced = false;
        screens.front().findViewById(id).performClick();
        for (int i = 0; i < 30 && !synced; i++) {
            screens.settle();
        }
        assertTrue(log.toString(), synced);
    }

    /** Opens the tip of the button and checks its title and text for the band; OK closes it. */
    private void tip(int button, int tip, int bandName) throws Exception {
        Class<?> detail = screens.front().getClass();
        clickText(app.getString(button));
        assertTrue(log.toString(), screens.front() instanceof TipForFunction);
        assertEquals(app.getString(button), ((TextView) screens.front().findViewById(R.id.tv_tip_title)).getText().toString());
        assertEquals(app.getString(tip, app.getString(bandName)),
                ((TextView) screens.front().findViewById(R.id.tv_tip_content)).getText().toString());
        clickText(app.getString(R.string.string_ok));
        assertTrue(log.toString(), detail.isInstance(screens.front()));
    }

    private JSONObject details(DeviceType type) throws Exception {
        return new JSONObject(SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), type).details);
    }

    /** E13 on the Care: each toggle is stored and, the band being connected, its sync writes it to the band. */
    @Test
    public void careTogglesReachTheBand() throws Exception {
        CareBand care = CareBand.putInRange(app);
        band = care;
        logInAndPair(R.string.btn_add_care);
        openDetail();
        tip(R.string.btn_blealert, R.string.string_tip_ble_alert, R.string.string_layout_deviceCareName);
        tip(R.string.btn_auto_light, R.string.string_tip_auto_light, R.string.string_layout_deviceCareName);

        tap(R.id.tb_setautolight);
        tap(R.id.tb_setBleDisconnectAlert);
        tap(R.id.tb_switchANTPlus);
        tap(R.id.rb_12_format);
        tap(R.id.rb_Wrist_worn_Right);

        JSONObject stored = details(DeviceType.Care);
        assertEquals("{false,false,true,false,true}", "{" + stored.getBoolean("switchAutoLightUp") + ","
                + stored.getBoolean("switchBLEAlert") + "," + stored.getBoolean("switchANTPlus") + ","
                + stored.getBoolean("timeFormat") + "," + stored.getBoolean("handedness") + "}");
        // items 6 auto light, 8 BLE alert, 9 ANT+, 5 time format, 10 handedness
        assertEquals("0 0 1 0 1", care.settings.get(6)[3] + " " + care.settings.get(8)[3] + " " + care.settings.get(9)[3]
                + " " + care.settings.get(5)[3] + " " + care.settings.get(10)[3]);
        assertTrue(screens.front().findViewById(R.id.tb_switchANTPlus).isSelected());
        assertTrue(!screens.front().findViewById(R.id.tb_setautolight).isSelected());
    }

    /** E13 on the CareX, through its own listeners and receiver; the tip names the CareX. */
    @Test
    public void careXTogglesReachTheBand() throws Exception {
        CareXBand careX = CareXBand.putInRange(app);
        band = careX;
        logInAndPair(R.string.btn_add_care_x);
        bindListener();
        openDetail();
        tip(R.string.btn_auto_light, R.string.string_tip_auto_light, R.string.string_layout_deviceCareXName);

        tap(R.id.tb_setautolight);
        tap(R.id.tb_setBleDisconnectAlert);
        tap(R.id.tb_switchANTPlus);
        tap(R.id.rb_12_format);
        tap(R.id.rb_Wrist_worn_Right);

        JSONObject stored = details(DeviceType.CareX);
        assertEquals("{false,false,true,false,true}", "{" + stored.getBoolean("switchAutoLightUp") + ","
                + stored.getBoolean("switchBLEAlert") + "," + stored.getBoolean("switchANTPlus") + ","
                + stored.getBoolean("timeFormat") + "," + stored.getBoolean("handedness") + "}");
        assertEquals("0 0 1 0 1", careX.settings.get(6)[3] + " " + careX.settings.get(8)[3] + " "
                + careX.settings.get(9)[3] + " " + careX.settings.get(5)[3] + " " + careX.settings.get(10)[3]);
    }

    /** E13 on the CareOne: the BLE alert, 12/24 h and the wrist (it has no auto light-up nor ANT+) reach the band. */
    @Test
    public void careOneTogglesReachTheBand() throws Exception {
        CareOneBand careOne = CareOneBand.putInRange(app);
        band = careOne;
        logInAndPair(R.string.btn_add_care_one);
        openDetail();
        tip(R.string.btn_blealert, R.string.string_tip_ble_alert, R.string.string_layout_deviceCareOneName);

        tap(R.id.tb_setBleDisconnectAlert);
        tap(R.id.rb_12_format);
        tap(R.id.rb_Wrist_worn_Right);

        JSONObject stored = details(DeviceType.CareOne);
        assertEquals("{false,false,true}", "{" + stored.getBoolean("switchBLEAlert") + ","
                + stored.getBoolean("timeFormat") + "," + stored.getBoolean("handedness") + "}");
        assertTrue(careOne.heard.toString(), !careOne.antiLost && careOne.heard.contains("F 0321000000000000"));
        assertEquals(2, careOne.timeFormat); // 1 for the 24 h that timeFormat true stands for, 2 for 12 h
        assertTrue(careOne.rightHanded);
    }
    /** Settings from the side menu (tool 0): imperial chosen, then Back, which writes it to the band before leaving. */
    private void chooseImperialAndLeave() throws Exception {
        if (!(screens.front() instanceof DashboardActivity)) {
            screens.front().onBackPressed();
            screens.settle();
        }
        dashboard.onMenuClick(null);
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, 0, 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof SettingActivity);
        screens.front().findViewById(R.id.rb_UnitImperial).performClick();
        clickText(app.getString(R.string.btn_back));
        assertEquals(UnitSystem.Imperial.ordinal(),
                PreferenceManager.getDefaultSharedPreferences(app).getInt("_KEY_SETTING_UNIT_", -1));
    }

    /** The texts of the dashboard's cards, one a line. */
    private String cards() {
        return cards((DashboardActivity) screens.front());
    }

    /** I1 on the Care: Back writes imperial to the band (its unit item 0) and the dashboard shows 61.5 kg in pounds. */
    @Test
    public void imperialReachesTheCareAndWeightsShowInPounds() throws Exception {
        CareBand care = CareBand.putInRange(app);
        band = care;
        logInAndPair(R.string.btn_add_care);

        chooseImperialAndLeave();

        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertEquals(0, care.settings.get(4)[3]);
        assertTrue(cards(), cards().contains("\n136\nlb\n"));
    }

    /** I1 on the CareX: its own receiver takes the band's answers, and the band holds imperial. */
    @Test
    public void imperialReachesTheCareX() throws Exception {
        CareXBand careX = CareXBand.putInRange(app);
        band = careX;
        logInAndPair(R.string.btn_add_care_x);

        chooseImperialAndLeave();

        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertEquals(0, careX.settings.get(4)[3]);
    }

    /** I1 on the CareOne: the wear config it is sent holds imperial (2) with the time format. */
    @Test
    public void imperialReachesTheCareOne() throws Exception {
        CareOneBand careOne = CareOneBand.putInRange(app);
        band = careOne;
        logInAndPair(R.string.btn_add_care_one);
        assertEquals(1, careOne.unit);

        chooseImperialAndLeave();

        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertEquals(2, careOne.unit);
        assertEquals(1, careOne.timeFormat);
    }

    /** I1 with the paired Care gone from range: Back asks to sync later, and its OK leaves Settings. */
    @Test
    public void withTheBandAwayLeavingAsksToSyncLater() throws Exception {
        CareBand care = CareBand.putInRange(app);
        band = care;
        logInAndPair(R.string.btn_add_care);
        care.goOutOfRange();
        screens.settle();

        chooseImperialAndLeave();

        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());
        assertEquals(app.getString(R.string.ids_dialog_needSyncCare_later), String.valueOf(shadowOf(later).getMessage()));
        assertTrue(screens.front() instanceof SettingActivity);
        later.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertEquals(null, care.settings.get(4)); // the band never took a unit
    }
}
