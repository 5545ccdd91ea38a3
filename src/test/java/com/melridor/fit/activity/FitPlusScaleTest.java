package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fitplus.bleFitPlusActivity;
import com.melridor.host.CloudAccount;
import com.melridor.host.device.FitPlusScale;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The FitPlus scale (jobs D9, D10 and its detail screen's remove), from the start: an account on the cloud stand-in with
 * the member Alice, the log-in screen, then the screens a user taps, with the FitPlus stand-in in range.
 */
public class FitPlusScaleTest extends StartedApp {

    private FitPlusScale scale;

    @Before
    public void setUp() throws Exception {
        CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD).addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        if (scale != null) {
            scale.goOutOfRange();
            screens.settle();
        }
    }

    /** Runs the main looper's clock on by the time, then until the app is quiet. */
    private void wait(int seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        screens.settle();
    }

    /** My devices, the FitPlus row (the only device): its detail screen. */
    private void openDetail() throws Exception {
        openMyDevices((DashboardActivity) screens.front());
        clickRow(R.id.lv_mydevice_list, 0);
        assertTrue(log.toString(), screens.front() instanceof FitPlusDeviceDetailActivity);
    }

    /** The pairing screen's Continue, null where it offers none. */
    private View continueButton() {
        return find(screens.front().getWindow().getDecorView(), app.getString(R.string.btn_success));
    }

    private static DeviceInfoEntry fitPlus(long memberId) {
        return storeDevice(memberId, DeviceType.Fit_Plus, "MelriDor_FitPlus", FitPlusScale.ADDRESS, "{\"scale100id\":-2}",
                new Date(System.currentTimeMillis() - 10 * 86400000L));
    }

    /**
     * D9: with no scale in range the search fails and says so; searched again, the scale is stored and the S100 retired;
     * Continue, offered only once the scale is found, and the guide's last page lead to the weighing.
     */
    @Test
    public void pairingStoresTheFitPlusAndRetiresTheS100() throws Exception {
        DashboardActivity dashboard = logIn();
        long alice = SyncFlow.getCurrentMemberId();
        storeDevice(alice, DeviceType.Scale100, "MelriDor_Fit", null, "{\"scale100id\":1}", new Date());
        openMyDevices(dashboard);
        clickText(R.string.btn_add_device);
        clickText(R.string.btn_add_fit_plus);
        assertTrue(log.toString(), screens.front() instanceof ConnectFitPlusStepActivity);
        assertNull(continueButton());

        clickText(R.string.string_next);
        assertTrue(screens.frontText(), screens.frontText().contains(app.getString(R.string.string_device_finding)));
        assertNull(continueButton());
        wait(16);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertTrue(screens.frontText(), screens.frontText().contains(app.getString(R.string.string_device_find_error)));
        assertNull(continueButton());
        assertNull(SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Fit_Plus));
        clickText(R.string.btn_fail_retry);
        scale = FitPlusScale.putInRange(app);
        clickText(R.string.string_next);
        wait(4);
        assertEquals(1, scale.connections); // found, the search ends
        assertTrue(screens.frontText(), screens.frontText().contains(app.getString(R.string.string_device_find_ok)));
        clickText(R.string.btn_success);
        assertTrue(log.toString(), screens.front() instanceof FitPlusGuideActivity);
        FitPlusGuideActivity guide = (FitPlusGuideActivity) screens.front();
        View last = guide.findViewById(R.id.btn_gotodashboard);
        assertEquals(View.INVISIBLE, last.getVisibility());
        for (int page = 2; page <= 3; page++) {
            swipe(guide);
        }
        assertEquals(View.VISIBLE, last.getVisibility());
        last.performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof bleFitPlusActivity);

        DeviceInfoEntry stored = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Fit_Plus);
        assertEquals("MelriDor_FitPlus", stored.productLine);
        assertEquals(FitPlusScale.ADDRESS, stored.macAddress);
        assertEquals(-2, new JSONObject(stored.details).getInt("scale100id"));
        for (DeviceInfoEntry d : SyncFlow.dataManager.getAllDevices()) {
            if (d.deviceType == DeviceType.Scale100) {
                assertEquals(EditAction.delete, d.getModifyState());
            }
        }
    }

    /** D10 from the detail screen's "start measure": the settled weight shows, is stored, then the dashboard. */
    private void weigh(float kg) throws Exception {
        openDetail();
        clickText(R.string.btn_start_measure);
        assertTrue(log.toString(), screens.front() instanceof bleFitPlusActivity);
        TextView shown = screens.front().findViewById(R.id.tv_msg);
        scale.stepOn(kg);
        for (int i = 0; i < 40 && shown.getText().length() == 0; i++) {
            screens.settle();
        }
        assertEquals(String.valueOf(kg), shown.getText().toString());
        for (int i = 0; i < 40 && !(screens.front() instanceof DashboardActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        scale.stepOff();
    }

    /** D10: two weighings give two records of the member, her weight, the scale's sync time and the dashboard's. */
    @Test
    public void weighingTwiceStoresTwoRecords() throws Exception {
        logIn();
        long alice = SyncFlow.getCurrentMemberId();
        fitPlus(alice);
        scale = FitPlusScale.putInRange(app);

        weigh(67.3f);
        weigh(66.8f);

        List<Float> weights = new ArrayList<>();
        for (WeightRecord w : SyncFlow.dataManager.getWeightsAscending(alice)) {
            weights.add(w.weight);
        }
        assertTrue(weights.toString(), weights.size() >= 2);
        assertEquals("[67.3, 66.8]", weights.subList(weights.size() - 2, weights.size()).toString());
        for (MemberProfile member : SyncFlow.dataManager.getUnsyncedMembers()) {
            assertEquals(66.8f, member.weight, 0.001f);
        }
        DeviceInfoEntry device = SyncFlow.dataManager.getDeviceByType(alice, DeviceType.Fit_Plus);
        assertTrue(System.currentTimeMillis() - device.lastSyncTime.getTime() < 60000);
        assertTrue(screens.frontText(), screens.frontText().contains("66.8"));
    }

    /** The detail screen's remove, confirmed: the FitPlus is marked deleted and My devices lists none. */
    @Test
    public void removingTheFitPlusMarksItDeleted() throws Exception {
        logIn();
        long alice = SyncFlow.getCurrentMemberId();
        fitPlus(alice);
        openDetail();

        clickText(R.string.btn_disconnect);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.string_connect_fit_disconnect_msg), String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();

        assertTrue(log.toString(), screens.front() instanceof MyDeviceActivity);
        for (DeviceInfoEntry d : SyncFlow.dataManager.getAllDevices()) {
            assertEquals(EditAction.delete, d.getModifyState());
        }
        assertEquals(View.GONE, screens.front().findViewById(R.id.lv_mydevice_list).getVisibility());
    }
}
