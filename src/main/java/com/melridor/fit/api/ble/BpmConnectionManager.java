/*
 * Keeps the state of one Bluetooth link in static fields that the discovery listener, connection
 * listener and event handler in this package share. Call init with a Context before
 * startCommunication, because the controller and broadcasts need that context. startCommunication
 * starts discovery filtered by a fixed device name. The discovery listener opens a session on the
 * found device, and the connection listener and event handler then run the timestamp, set-user and
 * record commands. setOperation and setUserId choose which of those steps run, and
 * stopCommunication ends both the controller and the session.
 */
package com.melridor.fit.api.ble;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.PendingAction;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BluetoothController;
import com.norvefen.android.bt.BluetoothSession;
import com.norvefen.android.bt.controller.BtControllerApi;

import java.util.Vector;

public class BpmConnectionManager {

    private static String logTag = "BpmConnection";

    static Context context = null;
    public static boolean initialized = false;
    public static String deviceAddress = "";

    /**
     * The event handler reads this after the timestamp update and after set-user to decide the
     * next step: syncData continues to records, and addDevice stops communication.
     */
    static PendingAction currentOperation = PendingAction.none;

    static BTInfo connectedDevice = null;
    static BtControllerApi communication = null;
    static BluetoothSession deviceConnection = null;

    private static BpmDiscoveryListener discoveryListener = null;
    static BpmConnectionListener connectionListener = null;
    static BpmEventHandler commandHandler = null;

    /**
     * Zero-based user slot, with -1 meaning none; the event handler sends no set-user or record
     * command unless this is 0 to 2.
     */
    static int currentUserId = -1;

    public static void init(Context context) {

        BpmConnectionManager.context = context;

        initialized = true;
    }

    public static void setOperation(PendingAction operation) {

        BpmConnectionManager.currentOperation = operation;
    }

    public static PendingAction getOperation() {

        return BpmConnectionManager.currentOperation;
    }

    public static void setUserId(int userId) {

        // Maps the user numbers 1..3 to slots 0..2, so setUserId(2) stores 1; any other value,
        // such as 0 or 4, stores -1.
        if (userId >= 1 && userId <= 3) {
            currentUserId = userId - 1;
        } else {
            currentUserId = -1;
        }
    }

    public static void sendSetUserCommand() {

        // commandHandler exists only after a connection has been made, so a request made earlier
        // is just logged.
        if (commandHandler != null) {
            commandHandler.postSetCurrentUser(connectedDevice);
        } else {
            log("mCommandHandler == null");
        }
    }

    public static void startCommunication() {

        Vector<String> filters = new Vector<String>();
        filters.add("BT-BPM V125");

        // Start communication
        log("start communication");

        discoveryListener = new BpmDiscoveryListener();

        communication = BluetoothController.getInstance();

        // If the shared controller is already started, the context, handler and filters below are
        // not reapplied.
        if (communication.isStarted() == false) {
            communication.setContext(context);
            communication.setHandler(discoveryListener);
            communication.setFilters(filters);
            try {
                // A start failure is only printed, so the caller is not told that discovery did
                // not begin.
                communication.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void stopCommunication() {

        if (communication != null && communication.isStarted()) {
            log("stop communication");
            communication.stop();
        }

        if (deviceConnection != null && deviceConnection.isRunning()) {
            log("stop connection");
            deviceConnection.stop();
        }

        // Clearing these after stopping makes the next discovery and connection build fresh
        // objects.
        commandHandler = null;
        connectionListener = null;
        discoveryListener = null;
        deviceConnection = null;
        communication = null;
        connectedDevice = null;
    }

    static void broadcastAction(String action) {

        final Intent intent = new Intent(action);

        // Before init there is no context, so the broadcast is skipped silently.
        if (context != null) {
            context.sendBroadcast(intent);
            log("sendBpmBroadcast, action = " + action);
        }
    }

    static void log(String data) {

        Log.d(logTag, data);
        // Each message goes both to logcat and to the app's own log.
        FitUtils.logMessage(SyncFlow.getContext(), "[" + logTag + "], " + data);
    }
}
