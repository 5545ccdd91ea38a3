package com.melridor.fit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.api.cloud.CloudClient;
import com.melridor.fit.api.cloud.CloudRequestSender;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.HealthDao;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.WeightRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sync state machine: the device receivers fill SyncFlow's fields, and the cloud replies drive the upload chain. */
@RunWith(RobolectricTestRunner.class)
public class SyncFlowTest {

    private Context context;
    /** Request types the upload chain sent, in order. */
    private final List<Integer> sent = new ArrayList<>();
    /** When set, the fake cloud replies to each request at once with an empty success. */
    private boolean answer = true;

    @Before
    public void setUp() throws Exception {
        // a band test before this one in the JVM can leave the CareOne link's command characteristic behind
        java.lang.reflect.Field link = BleController.class.getDeclaredField("funcCommandCharacteristic");
        link.setAccessible(true);
        link.set(null, null);
        context = RuntimeEnvironment.getApplication();
        SyncFlow.setAppContext(context);
        SyncFlow.dataManager = new HealthDao(context);
        SyncFlow.dataManager.open();
        SyncFlow.auth_token = "7";
        MemberProfile member = new MemberProfile();
        member.memberId = 1;
        member.birthday = new Date(0);
        SyncFlow.dataManager.saveMember(member, EditAction.none);
        SyncFlow.isSyncing = true;
    }

    @After
    public void tearDown() {
        SyncFlow.clearSyncState();
        SyncFlow.cloudApi = null;
        SyncFlow.cloudClient = null;
    }

    private void fakeCloud() {
        SyncFlow.cloudClient = new CloudClient(context) {
            @Override
            public synchronized void enqueueRequest(JSONObject request, Handler handler) {
                int type = request.optInt(CloudClient.TYPE);
                sent.add(type);
                if (answer) {
                    reply(type, type == 5008 || type == 5009 || type == 5025
                            ? "{\"returnData\":{\"status\":\"successful\"}}" : "{\"returnData\":[]}");
                }
            }
        };
        SyncFlow.cloudApi = new CloudRequestSender(new ResponseHandler());
    }

    private static void reply(int type, String body) {
        try {
            new ResponseHandler().handleMessage(Message.obtain(null, type, 5000, 200, new JSONObject(body)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private void broadcast(BroadcastReceiver receiver, String action, String prefix, int type, byte[] data) {
        receiver.onReceive(context, new Intent(action)
                .putExtra("Receive_" + prefix + "_Type", type).putExtra("Receive_" + prefix + "_Rawdata", data));
    }

    private DeviceInfoEntry addDevice(String productLine, DeviceType type, EditAction state) {
        DeviceInfoEntry device = new DeviceInfoEntry();
        device.memberId = 1;
        device.productLine = productLine;
        device.deviceType = type;
        device.macAddress = productLine;
        device.details = "{}";
        SyncFlow.dataManager.insertDevice(device, state);
        return device;
    }

    private DeviceInfoEntry storedDevice(String productLine) {
        return SyncFlow.dataManager.getDevicesByProduct(1, productLine).get(0);
    }

    private static byte[] text(String s) {
        byte[] packet = new byte[4 + s.length()];
        packet[3] = (byte) s.length();
        System.arraycopy(s.getBytes(), 0, packet, 4, s.length());
        return packet;
    }

    private static ActivityEntry activity(String source, long time) {
        ActivityEntry entry = new ActivityEntry();
        entry.memberId = 1;
        entry.timestamp = new Date(time);
        entry.sourceName = source;
        return entry;
    }

    @Test
    public void cloudRepliesDriveTheUploadChainInOrder() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        WeightRecord weight = new WeightRecord();
        weight.memberId = 1;
        weight.timestamp = new Date(now);
        SyncFlow.dataManager.saveWeight(weight, EditAction.modify);
        SyncFlow.dataManager.saveActivity(activity("MelriDor_CARE", now), EditAction.modify);
        SyncFlow.dataManager.saveActivity(activity("MelriDor_CAREX", now - 60000), EditAction.modify);
        SleepRecord sleep = new SleepRecord();
        sleep.memberId = 1;
        sleep.timestamp = new Date(now);
        sleep.sourceName = "MelriDor_CAREONE";
        SyncFlow.dataManager.saveSleep(sleep, EditAction.modify);
        addDevice("MelriDor_CARE", DeviceType.Care, EditAction.modify);
        addDevice("MelriDor_CAREX", DeviceType.CareX, EditAction.delete);
        fakeCloud();

        reply(5005, "{\"returnData\":{\"status\":\"successful\"}}");

        // members, weights, activities per product line (CARE, CAREX), sleep (CAREONE), devices, deleted devices
        assertEquals(List.of(5008, 5004, 5015, 5015, 5017, 5018, 5020), sent);
        assertEquals(CareCommand.success, SyncFlow.syncStep);
    }

    @Test
    public void careXBatteryLeavesTheUploadCursorAlone() {
        SyncFlow.dataManager.saveActivity(activity("MelriDor_CAREONE", System.currentTimeMillis()), EditAction.modify);
        answer = false;
        fakeCloud();
        SyncFlow.onMemberDataUpdated(new ArrayList<>());
        assertEquals(List.of(5015), sent);

        new CareXReceiver().onReceive(context, new Intent("Action_Care_X_Battery_DATA")
                .putExtra("Receive_Care_Rawdata", new byte[] {87}));
        answer = true;
        reply(5015, "{\"returnData\":[]}");

        assertEquals("87 ", SyncFlow.careStatusText);
        assertEquals(CareCommand.success, SyncFlow.syncStep);
    }

    @Test
    public void careAndCareXPeripheralRepliesReachTheDeviceEntry() throws Exception {
        addDevice("MelriDor_CARE", DeviceType.Care, EditAction.none);
        addDevice("MelriDor_CAREX", DeviceType.CareX, EditAction.none);
        byte[] mac = {0, 0, 0, 6, 1, 2, 3, 4, 5, 6};
        CareReceiver care = new CareReceiver();
        care.onReceive(context, new Intent("Action_Care_Battery_DATA").putExtra("Receive_Care_Rawdata", new byte[] {80}));
        broadcast(care, "Action_Care_DATA_Available", "Care", 3585, text("2.01.05"));
        broadcast(care, "Action_Care_DATA_Available", "Care", 3586, text("SN1"));
        broadcast(care, "Action_Care_DATA_Available", "Care", 3587, mac);
        CareXReceiver careX = new CareXReceiver();
        careX.onReceive(context, new Intent("Action_Care_X_Battery_DATA").putExtra("Receive_Care_Rawdata", new byte[] {70}));
        broadcast(careX, "Action_Care_X_DATA_Available", "Care", 0x0E01, text("2.01.05"));
        broadcast(careX, "Action_Care_X_DATA_Available", "Care", 0x0E02, text("SN2"));
        broadcast(careX, "Action_Care_X_DATA_Available", "Care", 0x0E03, mac);

        DeviceInfoEntry stored = storedDevice("MelriDor_CARE");
        assertEquals("06:05:04:03:02:01", stored.macAddress);
        assertEquals("80", stored.lastBatteryInfo);
        assertEquals("SN1", new JSONObject(stored.details).getString("serialNumber"));
        assertEquals(EditAction.modify, stored.modifyState);
        stored = storedDevice("MelriDor_CAREX");
        assertEquals("06:05:04:03:02:01", new JSONObject(stored.details).getString("macAddress"));
        assertEquals("70 ", stored.lastBatteryInfo);
        assertEquals("2.01.05", new JSONObject(stored.details).getString("firmwareVersion"));
        assertEquals("SN2", new JSONObject(stored.details).getString("serialNumber"));
    }

    @Test
    public void careOneRepliesReachTheDeviceEntryAndAHealthPassClearsBothHistoryFlags() throws Exception {
        addDevice("MelriDor_CAREONE", DeviceType.CareOne, EditAction.none);
        SyncFlow.pendingEnabledA = true;
        SyncFlow.pendingAddedA = true;
        CareOneDataReceiver receiver = new CareOneDataReceiver();
        String replies = "Action_CareOne_DATA_Available_2";
        broadcast(receiver, replies, "CareOne", 513, new byte[] {0, 0, 0, 0, 3, 0, 0, 90});
        broadcast(receiver, replies, "CareOne", 43532, new byte[] {0, 0, 3, 'S', 'N', '9'});
        broadcast(receiver, replies, "CareOne", 516, new byte[] {0, 0, 0x0A, 0x1B, 0x2C, 0x3D, 0x4E, 0x5F});

        assertFalse(SyncFlow.pendingEnabledA);
        assertFalse(SyncFlow.pendingAddedA);

        SyncFlow.syncAction = SyncStep.healthFinish;
        broadcast(receiver, "Action_CareOne_DATA_Available_4", "CareOne", 2049, new byte[0]);

        DeviceInfoEntry stored = storedDevice("MelriDor_CAREONE");
        assertEquals("0A:1B:2C:3D:4E:5F", stored.macAddress);
        assertEquals("90", stored.lastBatteryInfo);
        JSONObject details = new JSONObject(stored.details);
        assertEquals("3", details.getString("firmwareVersion"));
        assertEquals("SN9", details.getString("serialNumber"));
    }
}
