/*
 * A static manager for a BLE scale: it scans for the device, binds Scale_Service to connect to it,
 * and sends protocol commands. Each request method sets currentAction and expectedPackets, adds a
 * JSON command holding the protocol bytes to the queue, and sends it at once. ScaleEventReceiver
 * gathers the reply packets; once the count matches, it broadcasts the result and calls
 * sendNextCommand. A main-looper Handler drives the timing: retryTask resends a silent command
 * once with a new command ID, then timeoutTask reports Action_Timeout. initialize must run first,
 * because it creates the queue, adapter and handler.
 */
package com.melridor.fit;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.melridor.fit.api.JNI_MelriDor_Fit_BLE_Protocol;
import com.melridor.fit.api.ble.Scale_Service;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.io.GetFreeSpace;

public class ScaleBleManager {
    /**
     * Set by initialize and used to bind the service and register the event receiver.
     */
    private static Context context = null;
    private static BluetoothAdapter bluetoothAdapter = null;
    static Scale_Service scaleService = null;
    private static boolean isBound = false;
    /**
     * Written by the scan callback before connectService. ScaleServiceConnection connects to this
     * address once the service is bound.
     */
    public static String deviceAddress = "";
    /**
     * Index 0 is the command that handleTimeout resends and sendNextCommand removes; initialize
     * creates a new list each time.
     */
    private static ArrayList<JSONObject> commandQueue;
    private static int scanRetries = 2;
    /**
     * The action code of the latest request, from 4097 to 4104 (0x1001 to 0x1008).
     * ScaleEventReceiver maps it to a broadcast action name.
     */
    static int currentAction = 0;
    // Number of packets expected for the current command, -1 when no reply is awaited
    static int expectedPackets = 0;
    public static boolean isInitialized = false;
    public static boolean isConnected = false;
    /**
     * Set by requestBreak and cleared by startScanning. While set, failure and disconnect
     * broadcasts carry data byte 0 instead of 1.
     */
    static boolean breakRequested = false;

    private static BluetoothAdapter.LeScanCallback scanCallback = new ScaleScanCallback();
    private static ServiceConnection serviceConnection = new ScaleServiceConnection();
    private static BroadcastReceiver eventReceiver = new ScaleEventReceiver();
    /**
     * Number of packets received since the last sendCommand; compared with expectedPackets to spot
     * a complete reply.
     */
    static int receivedCount = 0;
    /**
     * Main-looper handler for the scan, retry and timeout callbacks; startLeScan creates it if it
     * is still null.
     */
    static Handler handler = null;
    /**
     * Reply packets for the current command; a new list replaces it on every send, resends
     * included.
     */
    static ArrayList<byte[]> receivedPackets = new ArrayList();

    /**
     * sendCommand and the receiver post these two tasks; clearPendingCommands and sendNextCommand
     * cancel both.
     */
    static final Runnable retryTask = new RetryCommandTask();
    static final Runnable timeoutTask = new CommandTimeoutTask();
    private static final Runnable scanTimeoutTask = new ScanTimeoutTask();

    public static boolean initialize(Context context) {
        ScaleBleManager.context = context;
        commandQueue = new ArrayList();
        bluetoothAdapter = ((BluetoothManager) ScaleBleManager.context.getSystemService("bluetooth")).getAdapter();
        handler = new Handler(ScaleBleManager.context.getMainLooper());
        isInitialized = true;
        // Also picks SyncFlow.storagePath through GetFreeSpace; the method returns true whenever
        // it completes.
        SyncFlow.storagePath = GetFreeSpace.getPath_with_EnoughSpace(1L, ScaleBleManager.context);
        return true;
    }

    public static void startScanning() {
        // Resets the retry count and any earlier break request, so a new session reports a
        // disconnect with data byte 1.
        scanRetries = 2;
        breakRequested = false;
        startLeScan();
    }

    /**
     * Starts a LE scan that times out after 2 seconds.
     */
    private static void startLeScan() {
        if (handler == null) {
            handler = new Handler(context.getMainLooper());
        }
        // Cancels any earlier deadline first, so a restarted scan gets its full window.
        handler.removeCallbacks(scanTimeoutTask);
        bluetoothAdapter.startLeScan(scanCallback);
        // Unless stopScan removes it first, ScanTimeoutTask then stops the scan and broadcasts
        // Action_Scan_Timeout.
        handler.postDelayed(scanTimeoutTask, 2000);
    }

    /**
     * Used after a disconnect or a service failure: it unbinds the service, stops both reply
     * timers and drops every queued command, so no old resend fires afterwards.
     */
    static void clearPendingCommands() {
        disconnectService();
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(timeoutTask);
        commandQueue.clear();
    }

    /** * Terminates a LE scan. */
    static void stopScan() {
        // Also removes the scan deadline, so a device found early does not cause a later
        // Action_Scan_Timeout.
        handler.removeCallbacks(scanTimeoutTask);
        bluetoothAdapter.stopLeScan(scanCallback);
    }

    static void connectService() {
        // isBound stops a second bind and a second receiver registration while a binding already
        // exists.
        if (!isBound) {
            isBound = true;
            Intent service = new Intent(context, Scale_Service.class);
            context.bindService(service, serviceConnection, 1);
            // From this point the receiver gets the four scale service actions listed in
            // createEventFilter.
            context.registerReceiver(eventReceiver, createEventFilter());
        }
    }

    private static IntentFilter createEventFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Action_DATA_Available");
        filter.addAction("Action_Services_Available");
        filter.addAction("Action_Services_failed");
        filter.addAction("Action_Device_Disconnected");
        return filter;
    }

    static void disconnectService() {
        // Acts only while bound; scaleService must not be null here, because disconnect is called
        // on it before unbinding.
        if (isBound) {
            scaleService.disconnect();
            context.unregisterReceiver(eventReceiver);
            context.unbindService(serviceConnection);
            // Cleared here by hand, because onServiceDisconnected is not called on a normal
            // unbind.
            scaleService = null;
            isBound = false;
            isConnected = false;
        }
    }

    private static void sendCommand(JSONObject command, boolean retry) {
        try {
            // Each send starts with a new packet list and a zero count, so packets from an earlier
            // attempt are not counted.
            receivedPackets = new ArrayList();
            receivedCount = 0;
            // Data must be a byte[]. Any exception here, a null scaleService included, is only
            // printed, and then no timer is posted.
            scaleService.sendData((byte[]) command.get("Data"));
            // With expectedPackets at -1 (break), no reply is awaited and no timer is set.
            // Otherwise a first send sets retryTask and a resend sets timeoutTask, each at 5000
            // ms.
            if (expectedPackets != -1) {
                if (!retry) {
                    handler.postDelayed(retryTask, 5000L);
                } else {
                    handler.postDelayed(timeoutTask, 5000L);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With retry true (from retryTask), it replaces the head command's Data with the bytes from
     * increaseCurrentBLECmdID and resends it, which sets timeoutTask. An empty queue sends
     * nothing. With retry false, it broadcasts Action_Timeout with code -1 at once.
     */
    static void handleTimeout(boolean retry) {
        try {
            if (retry) {
                handler.removeCallbacks(retryTask);
                if (commandQueue.size() > 0) {
                    commandQueue.get(0).put("Data", JNI_MelriDor_Fit_BLE_Protocol.increaseCurrentBLECmdID());
                    sendCommand(commandQueue.get(0), true);
                }
            } else {
                SyncFlow.broadcastScaleResult(0xFFFFFFFF, "Action_Timeout", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once a full reply has arrived: it stops both timers, removes the finished head and
     * sends the next queued command, if any, as a first attempt. The queue must not be empty,
     * because remove(0) on an empty list throws.
     */
    static void sendNextCommand() {
        handler.removeCallbacks(retryTask);
        handler.removeCallbacks(timeoutTask);
        commandQueue.remove(0);
        if ((commandQueue.size() != 0) && (commandQueue.get(0) != null)) {
            sendCommand(commandQueue.get(0), false);
        }
    }

    /**
     * 4097 is 0x1001; the receiver broadcasts it as Action_DATA_Available after six packets.
     */
    public static void requestDeviceModel() {
        try {
            currentAction = 4097;
            expectedPackets = 6;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.getDeviceModelBLECommand();
            JSONObject command = new JSONObject();
            command.put("Action", 4097);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4098 is 0x1002, sent with expectedPackets -1. sendCommand sets no timer and receivedCount
     * never reaches -1, so no result is broadcast for it. breakRequested makes the next disconnect
     * broadcast carry byte 0.
     */
    public static void requestBreak() {
        try {
            currentAction = 4098;
            expectedPackets = -1;
            breakRequested = true;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.getBreakBLECommand();
            JSONObject command = new JSONObject();
            command.put("Action", 4098);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4099 is 0x1003; four packets complete it, and it is broadcast as Action_OK.
     */
    public static void requestClearUserRecord(int user) {
        try {
            currentAction = 4099;
            expectedPackets = 4;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.clearUserRecordBLECommand(user);
            JSONObject command = new JSONObject();
            command.put("Action", 4099);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4100 is 0x1004; four packets complete it, and it is broadcast as Action_OK.
     */
    public static void requestSetUtcTime(long utcTime) {
        try {
            currentAction = 4100;
            expectedPackets = 4;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.setUTCTimeBLECommand(utcTime);
            JSONObject command = new JSONObject();
            command.put("Action", 4100);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4101 is 0x1005; it also ends as Action_OK after four packets. All six arguments go to
     * setSettingBLECommand unchanged.
     */
    public static void requestSetSetting(int one, int two, int three, int four, int five, byte[] six) {
        try {
            currentAction = 4101;
            expectedPackets = 4;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.setSettingBLECommand(one, two, three, four, five, six);
            JSONObject command = new JSONObject();
            command.put("Action", 4101);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4102 is 0x1006; it waits for 14 packets and is broadcast as Action_DATA_Available.
     */
    public static void requestUserRecord(int first, int second) {
        try {
            currentAction = 4102;
            expectedPackets = 14;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.getUserRecordBLECommand(first, second);
            JSONObject command = new JSONObject();
            command.put("Action", 4102);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestLoopback(byte[] payload) {
        try {
            currentAction = 4104;
            expectedPackets = 20;
            // This replaces the 20 above: the reply count is the payload length plus four, so an
            // 8-byte payload waits for 12 packets. 4104 is 0x1008.
            expectedPackets = payload.length + 4;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.getLoopbackBLECommand(payload);
            JSONObject command = new JSONObject();
            command.put("Action", 4104);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 4103 is 0x1007; it waits for ten packets and is broadcast as Action_DATA_Available.
     */
    public static void requestSetting(int user) {
        try {
            currentAction = 4103;
            expectedPackets = 10;
            byte[] data = JNI_MelriDor_Fit_BLE_Protocol.getSettingBLECommand(user);
            JSONObject command = new JSONObject();
            command.put("Action", 4103);
            command.put("Data", data);
            commandQueue.add(command);
            sendCommand(command, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the step picker layout and sets up its NumberPickers before finding
     * np_Step_thousand. This order puts the 1 to 20 range in place before setValue applies value.
     */
    public static View createStepPicker(Context context, int value) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int resId = R.layout.item_number_picker_step;
        View view = inflater.inflate(resId, null);
        resId = R.id.np_Step_thousand;
        setupNumberPickers(view, context);
        int stepValue = value;
        NumberPicker picker = (NumberPicker) view.findViewById(resId);
        picker.setValue(stepValue);
        return view;
    }

    /**
     * Visits only direct children, and parent must be a ViewGroup. Each NumberPicker gets the
     * range 1 to 20 and labels from string_ids_array_steps. That array needs at least max - min +
     * 1 = 20 entries, one per value.
     */
    public static void setupNumberPickers(View parent, Context context) {
        int index = 0;
        while (index < ((ViewGroup) parent).getChildCount()) {
            int childIndex = index;
            View child = ((ViewGroup) parent).getChildAt(childIndex);
            if ((child instanceof NumberPicker)) {
                int value = 393216;
                ((NumberPicker) child).setDescendantFocusability(value);
                value = 20;
                ((NumberPicker) child).setMaxValue(value);
                value = 1;
                ((NumberPicker) child).setMinValue(value);
                value = R.array.string_ids_array_steps;

                String[] displayedValues = context.getResources().getStringArray(value);
                ((NumberPicker) child).setDisplayedValues(displayedValues);
                int color = -16777216;
                FitUtils.setPickerTextColor((NumberPicker) child, color);
            }
            index += 1;
        }
    }
}
