/*
 * Keeps all BLE link state for one remote device in static fields and moves it through connect,
 * service discovery, notification setup and command writes. init builds the adapter, the handlers
 * and a background event thread, and setDeviceAddress picks the device. connect2 then posts
 * ConnectDeviceRunnable, whose connectGatt sends events to GattEventCallback; that callback fills
 * the characteristic fields and sets pairingReady and connectionReady. writeFuncCommand and
 * writeHealthCommand write to the two command characteristics, and when the stack refuses a write
 * they re-post the bytes through the retry runnables. Queued incoming events are written one at a
 * time under a 1 s timeout, and updateNotification turns connectionState into a status
 * notification with id 5.
 */
package com.melridor.fit.api.ble;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.SystemClock;

import com.melridor.command2.SetupCommands;
import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.SyncSource;
import com.melridor.fit.ui.data.Blob;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

public class BleController {
    private static final String nullText = null;
    /**
     * One service and its four characteristics; findCharacteristics must find all four before
     * setup goes on. 0AF6 and 0AF1 receive written commands, and 0AF7 and 0AF2 get notifications
     * turned on.
     */
    static final UUID serviceUuid = UUID.fromString("00000aF0-0000-1000-8000-00805f9b34fb");
    static final UUID funcCommandUuid = UUID.fromString("00000AF6-0000-1000-8000-00805f9b34fb");
    static final UUID dataCharUuid2 = UUID.fromString("00000AF7-0000-1000-8000-00805f9b34fb");
    static final UUID healthCommandUuid = UUID.fromString("00000AF1-0000-1000-8000-00805f9b34fb");
    static final UUID dataCharUuid4 = UUID.fromString("00000AF2-0000-1000-8000-00805f9b34fb");

    /**
     * Set by init from the current context's BluetoothManager and cleared by uninit;
     * refreshGattCache does nothing while it is null.
     */
    public static BluetoothAdapter bluetoothAdapter = null;
    static BluetoothDevice remoteDevice = null;
    /**
     * The single live GATT client. Every place that drops it refreshes the cache and closes it
     * before nulling it, and GattEventCallback closes callbacks that come from any other instance.
     */
    static BluetoothGatt bluetoothGatt = null;
    static BluetoothGattCharacteristic funcCommandCharacteristic = null;
    static BluetoothGattCharacteristic dataCharacteristic2 = null;
    static BluetoothGattCharacteristic healthCommandCharacteristic = null;
    static BluetoothGattCharacteristic dataCharacteristic4 = null;
    /**
     * Counts successful descriptor writes since the last discovery. At 1 onDescriptorWrite enables
     * the second notification, and at 2 it marks pairing ready.
     */
    static int descriptorWriteSuccessCount = 0;
    /**
     * pairingReady turns true once both notifications are on, and enqueueIncomingEvent needs it.
     * connectionReady is set by setConnected or by the pairing-data path, and it picks the
     * notification icon and priority.
     */
    static boolean pairingReady = false;
    static boolean connectionReady = false;
    /**
     * When true, connectGatt is called with autoConnect false. connect2 sets it only when no
     * pairing data is set.
     */
    static boolean fastConnect = false;
    /**
     * Stops connect2 from starting twice; it is released once ConnectDeviceRunnable has called
     * connectGatt or the attempt is abandoned.
     */
    static boolean connectFlowProgressing = false;
    /**
     * True only while disconnect2 runs, so a connection-state callback seen during that time does
     * not call connect2.
     */
    static boolean disconnecting = false;

    /**
     * Non-null bytes pick the delayed autoConnect path in connect2 and, after setup,
     * onPairingComplete. Null picks an immediate direct connect followed by the handshake packet.
     */
    static byte[] pairingData = null;

    /**
     * Runs connectDeviceRunnable on the main looper; connect2 creates it again if uninit left it
     * null.
     */
    static Handler mainHandler = null;
    static Runnable connectDeviceRunnable = new ConnectDeviceRunnable();
    /**
     * The self-restart chain runs on this handler in the order enable, scan, stop scan, and the
     * last step calls connect2(true).
     */
    static Handler selfRestartHandler = null;
    private static Runnable selfRestartEnableRunnable = new SelfRestartEnableRunnable();
    static Runnable selfRestartScanRunnable = new SelfRestartScanRunnable();
    static Runnable selfRestartStopScanRunnable = new SelfRestartStopScanRunnable();

    static BluetoothAdapter.LeScanCallback leScanListener = new LeScanListener();

    /**
     * Read by updateNotification to pick the text; each change is followed by a call to it.
     */
    static ConnectionState connectionState = ConnectionState.Disconnected;

    private static NotificationManager notificationManager = null;

    /**
     * Empty until setDeviceAddress runs; ConnectDeviceRunnable resolves the device from it again
     * on every connect.
     */
    static String macAddress = "";

    private static Context appContext = null;
    private static Context serviceContext = null;

    /**
     * The thread and its handler exist only between init and uninit; processNextIncomingEvent
     * posts its timeout here.
     */
    private static HandlerThread incomingEventThread;
    private static Handler incomingEventHandler = null;
    private static Runnable incomingEventTimeoutRunnable = new IncomingEventTimeoutRunnable();

    static final BluetoothGattCallback gattEventCallback = new GattEventCallback();

    /**
     * Consecutive retries of the refused command; a successful write sets it back to 0.
     */
    static int funcWriteRetryCount = 0;
    /**
     * Holds the last refused message; a newer refusal overwrites it before the retry runs.
     */
    static byte[] pendingFuncCommand = null;
    static Handler funcRetryHandler = null;
    static Runnable funcRetryRunnable = new FuncWriteRetryRunnable();

    static int healthWriteRetryCount = 0;
    static byte[] pendingHealthCommand = null;
    static Handler healthRetryHandler = null;
    static Runnable healthRetryRunnable = new HealthWriteRetryRunnable();

    /**
     * FIFO queue. The head stays in the list while it is written and awaits its timeout, and only
     * IncomingEventTimeoutRunnable removes it.
     */
    static ArrayList<Blob> incomingEvents = new ArrayList<>();
    /**
     * Timeouts counted for the head; it goes back to 0 only when a new event is enqueued.
     */
    static int incomingEventMissCount = 0;

    /**
     * Start time of the latest head write, used for the 5 s staleness check in
     * enqueueIncomingEvent.
     */
    private static long lastIncomingEventTime = 0;

    /**
     * Asks the current context for a fresh adapter instead of using the cached field, so it works
     * before init and returns false when no context is registered.
     */
    static boolean isBluetoothEnabled() {
        if (getContext() != null) {
            BluetoothAdapter adapter = ((BluetoothManager) getContext()
                    .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (adapter != null && adapter.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns the adapter off and on. If it is on, it is disabled now and enabled after 3 s, with a
     * scan 5 s later. If it is off, it is enabled now and the scan starts after 5 s. The 10 s scan
     * ends with connect2(true).
     */
    public static void restartBluetooth() {
        // init creates selfRestartHandler, so it runs first when no adapter is cached.
        if (bluetoothAdapter == null) {
            init();
            log(false, "SelfRestartProcress(), Init()");
        }
        if (bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
            selfRestartHandler.postDelayed(selfRestartEnableRunnable, 3000);
        } else {
            bluetoothAdapter.enable();
            selfRestartHandler.postDelayed(selfRestartScanRunnable, 5000);
        }
    }

    /**
     * Reports which contexts are registered: both, the service only, the app only, or none.
     */
    public static SyncSource getServiceMode() {
        SyncSource result;
        if (serviceContext != null) {
            if (appContext != null) {
                result = SyncSource.Both;
            } else {
                result = SyncSource.Service;
            }
        } else if (appContext != null) {
            result = SyncSource.App;
        } else {
            result = SyncSource.None;
        }
        return result;
    }

    /**
     * Resets the readiness flags and builds new handlers. A Handler made with new Handler() binds
     * to the looper of the calling thread, so init must run on a thread that has one.
     */
    public static void init() {
        log(true, "Init()");
        pairingReady = false;
        connectionReady = false;
        if (getContext() != null) {
            bluetoothAdapter = ((BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            mainHandler = new Handler(getContext().getMainLooper());
        }
        bluetoothGatt = null;
        selfRestartHandler = new Handler();
        funcRetryHandler = new Handler();
        healthRetryHandler = new Handler();
        // Quits the earlier event thread so that repeated init calls leave only one running.
        if (incomingEventThread != null) {
            incomingEventThread.quit();
        }
        // Events are handled on a background-priority thread, apart from the main handler.
        incomingEventThread = new HandlerThread("IncomingEvent", Process.THREAD_PRIORITY_BACKGROUND);
        incomingEventThread.start();
        incomingEventHandler = new Handler(incomingEventThread.getLooper());
        resetConnectFlow();
    }

    /**
     * Tears everything down and leaves the handlers and the event thread null; init must run again
     * before any connect or event processing.
     */
    public static void uninit() {
        log(true, "Uninit()");
        bluetoothAdapter = null;
        remoteDevice = null;
        // bluetoothAdapter is already null at this point, so the refreshGattCache calls made
        // through disconnect2 and setDeviceAddress return at once, and setDeviceAddress leaves
        // remoteDevice null.
        disconnect2();
        setDeviceAddress("", null);
        if (bluetoothGatt != null) {
            refreshGattCache(bluetoothGatt);
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        pairingReady = false;
        connectionReady = false;
        mainHandler = null;
        selfRestartHandler = null;
        funcRetryHandler = null;
        healthRetryHandler = null;
        // Removes the status notification with id 5 posted by updateNotification; a failure is
        // only logged.
        if (notificationManager != null) {
            try {
                notificationManager.cancel(5);
            } catch (Exception ex) {
                log(false, ex.toString());
            }
        }
        if (incomingEventThread != null) {
            incomingEventThread.quit();
        }
        incomingEventThread = null;
        incomingEventHandler = null;
    }

    /**
     * Removes every delayed runnable on the main, self-restart and both retry handlers, so that no
     * earlier connect, restart step or write retry fires after a new connect or disconnect. The
     * incoming-event timeout is not removed here.
     */
    public static void cancelPendingCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(connectDeviceRunnable);
        }
        if (selfRestartHandler != null) {
            selfRestartHandler.removeCallbacks(selfRestartEnableRunnable);
            selfRestartHandler.removeCallbacks(selfRestartScanRunnable);
            selfRestartHandler.removeCallbacks(selfRestartStopScanRunnable);
        }
        if (funcRetryHandler != null) {
            funcRetryHandler.removeCallbacks(funcRetryRunnable);
        }
        if (healthRetryHandler != null) {
            healthRetryHandler.removeCallbacks(healthRetryRunnable);
        }
    }

    /**
     * The service context wins when both are set. When neither is set the result is null, and most
     * methods here then skip their work.
     */
    public static Context getContext() {
        Context result;
        if (serviceContext != null) {
            result = serviceContext;
        } else if (appContext != null) {
            result = appContext;
        } else {
            result = null;
        }
        return result;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void setServiceContext(Context context) {
        serviceContext = context;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    /**
     * Stores the address and pairing data and resolves remoteDevice only when an adapter exists
     * and the address passes checkBluetoothAddress. It then closes any open GATT, clears the
     * notification and releases the connect guard, but it does not connect. For example, ("",
     * null) leaves remoteDevice null, and connect2 then only logs.
     */
    public static void setDeviceAddress(String macAddress, byte[] requestPairing) {
        BleController.macAddress = macAddress;
        BleController.pairingData = requestPairing;
        String log = "mMacAddress = " + BleController.macAddress + ", requestPairing = " + (pairingData != null ? Arrays.toString(requestPairing) : "null");
        log(true, log);
        if(bluetoothAdapter != null && BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
            log(false, "The mac address " + BleController.macAddress + " is valid");
        }
        else {
            remoteDevice = null;
            log(false, "The mac address: \"" + macAddress + "\" is invalid");
        }
        if (bluetoothGatt != null) {
            refreshGattCache(bluetoothGatt);
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        if (notificationManager != null) {
            try {
                notificationManager.cancel(5);
            } catch (Exception ex) {
                log(false, ex.toString());
            }
        }
        resetConnectFlow();
    }

    public static boolean isPairingReady() {
        return pairingReady;
    }

    public static boolean isConnectionReady() {
        return connectionReady;
    }

    private static void resetConnectFlow() {
        connectFlowProgressing = false;
    }

    /**
     * Starts one connect attempt unless one is already in progress. It cancels pending timers,
     * shows Disconnected, can close the current GATT, and posts ConnectDeviceRunnable: at once
     * with fastConnect when there is no pairing data, delayed otherwise.
     */
    public static void connect2(boolean closeGatt) {
        int requestConnect = 0;
        if (!connectFlowProgressing) {
            connectFlowProgressing = true;
            cancelPendingCallbacks();
            connectionState = ConnectionState.Disconnected;
            updateNotification();
            if (closeGatt && bluetoothGatt != null) {
                bluetoothGatt.disconnect();
                refreshGattCache(bluetoothGatt);
                bluetoothGatt.close();
                bluetoothGatt = null;
            }
            if (remoteDevice != null && getContext() != null) {
                if (bluetoothGatt != null) {
                    refreshGattCache(bluetoothGatt);
                }
                // If the open GATT already points at macAddress, nothing is posted and the guard
                // is released. This can only happen when closeGatt is false.
                if (bluetoothGatt != null && bluetoothGatt.getDevice().getAddress().equalsIgnoreCase(macAddress)) {
                    requestConnect = 0;
                } else {
                    requestConnect = 1;
                }
                if (requestConnect != 0) {
                    if (pairingData == null) {
                        fastConnect = true;
                        if (mainHandler == null) {
                            mainHandler = new Handler(getContext().getMainLooper());
                        }
                        mainHandler.post(connectDeviceRunnable);
                    } else {
                        fastConnect = false;
                        // Wait longer right after boot or shortly after the last sync
                        int iDelayTime = 0;
                        // Examples: 90 s after boot the delay is 60000 ms. Ten minutes after boot,
                        // with the last sync 30 s ago, it is 20000 ms; otherwise it is 0. A
                        // lastSyncTime of -1 skips the sync check.
                        if (SystemClock.elapsedRealtime() < 120000) {
                            iDelayTime = 60000;
                        } else {
                            if (AppConfig.lastSyncTime != -1) {
                                if (System.currentTimeMillis() - AppConfig.lastSyncTime < 60000) {
                                    iDelayTime = 20000;
                                }
                            }
                        }
                        log(true, "iDelayTime:" + String.valueOf(iDelayTime));
                        if (mainHandler == null) {
                            mainHandler = new Handler(getContext().getMainLooper());
                        }
                        mainHandler.postDelayed(connectDeviceRunnable, iDelayTime);
                    }
                } else {
                    connectFlowProgressing = false;
                }
            } else {
                log(false, "connect(), mBluetoothDevice is invalid");
                connectFlowProgressing = false;
            }
        } else {
            log(false, "isConnectFlowProgressing == true");
        }
    }

    // Clears the cached services through the hidden BluetoothGatt.refresh()
    static void refreshGattCache(BluetoothGatt gatt) {
        // Does nothing when the adapter is missing or off. Any reflection failure, including a
        // missing method, is swallowed so callers go on to close the GATT.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() && gatt != null) {
            try {
                Method method = gatt.getClass().getMethod("refresh");
                if (method != null) {
                    method.invoke(gatt);
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Closes the GATT, forgets all four characteristics and resets the flags and the notification.
     * Listeners get a disconnected broadcast only if setup had reached pairingReady, and
     * disconnecting stays raised the whole time.
     */
    public static void disconnect2() {
        disconnecting = true;
        cancelPendingCallbacks();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            refreshGattCache(bluetoothGatt);
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        funcCommandCharacteristic = null;
        dataCharacteristic2 = null;
        healthCommandCharacteristic = null;
        dataCharacteristic4 = null;
        if (pairingReady) {
            broadcastCharacteristic("Action_CareOne_Device_Disconnected", null);
        }
        pairingReady = false;
        connectionReady = false;
        log(false, "disconnect()");
        resetConnectFlow();
        System.gc();
        connectionState = ConnectionState.Disconnected;
        updateNotification();
        disconnecting = false;
    }

    /**
     * Lets callers mark the link connected from outside; GattEventCallback sets the same state
     * itself only on the pairing-data path.
     */
    public static void setConnected() {
        connectionReady = true;
        connectionState = ConnectionState.Connected;
        updateNotification();
    }
    
    /**
     * Logs the action and then hands it with the optional characteristic, which is null for state
     * events, to CareOneBroadcaster under the current context.
     */
    static void broadcastCharacteristic(String action,
            BluetoothGattCharacteristic characteristic) {
        log(true, "onResp() " + action);
        CareOneBroadcaster.sendCareOneBroadcast(getContext(), action, characteristic);
    }

    /**
     * Sends the current clock as a function command.
     */
    static void sendTimeSync() {
        writeFuncCommand(SetupCommands.setClock(new Date()));
    }

    /**
     * Does nothing until discovery has set the characteristic and a GATT exists. A refused write
     * stores the bytes and schedules FuncWriteRetryRunnable after 500 ms, allowing at most five
     * retries. For example, three refusals followed by a success move the count 1, 2, 3 and then
     * back to 0.
     */
    public static void writeFuncCommand(byte[] message) {
        if (funcCommandCharacteristic != null && bluetoothGatt != null) {
            funcCommandCharacteristic.setValue(message);
            boolean ret = bluetoothGatt.writeCharacteristic(funcCommandCharacteristic);
            log(true, "Write function command, message = "
                    + toByteString(message) + ", isSuccess = " + ret);
            if (ret) {
                log(false, "mWriteFuncCmdRetryCount = " + funcWriteRetryCount);
                funcWriteRetryCount = 0;
            } else {
                pendingFuncCommand = message;
                if (funcRetryHandler == null) {
                    funcRetryHandler = new Handler();
                }
                // Removing the callback first keeps at most one retry pending.
                funcRetryHandler.removeCallbacks(funcRetryRunnable);
                funcRetryHandler.postDelayed(funcRetryRunnable, 500);
            }
        }
    }

    /**
     * Same retry scheme as writeFuncCommand, with its own count, bytes and handler for the health
     * characteristic.
     */
    public static void writeHealthCommand(byte[] message) {
        if (healthCommandCharacteristic != null && bluetoothGatt != null) {
            healthCommandCharacteristic.setValue(message);
            boolean ret = bluetoothGatt.writeCharacteristic(healthCommandCharacteristic);
            log(true, "Write health command, message = "
                    + toByteString(message) + ", isSuccess = " + ret);
            if (ret) {
                log(false, "mWriteHealthCmdRetryCount = " + healthWriteRetryCount);
                healthWriteRetryCount = 0;
            } else {
                pendingHealthCommand = message;
                if (healthRetryHandler == null) {
                    healthRetryHandler = new Handler();
                }
                healthRetryHandler.removeCallbacks(healthRetryRunnable);
                healthRetryHandler.postDelayed(healthRetryRunnable, 500);
            }
        }
    }

    /**
     * When a device is selected, rebuilds the notification from connectionState. Disconnected
     * makes it dismissible, and the other states make it ongoing. When the link is ready, the old
     * notification is cancelled and the new one posted at PRIORITY_MIN (-2); otherwise it goes out
     * at default priority (0).
     */
    static void updateNotification() {
        if (getContext() != null) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager)
                        getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (remoteDevice != null) {
                Notification.Builder builder = new Notification.Builder(getContext());
                builder.setSmallIcon(isConnectionReady() ? R.drawable.icon_logo_notification : R.drawable.icon_logo_notification2);
                String contentTitle = getContext().getString(R.string.app_name2);
                builder.setContentTitle(contentTitle);
                String contentText = "";
                switch (connectionState) {
                    case Connected: {
                        contentText += getContext().getString(R.string.ids_notificatioin_care_connected);
                        break;
                    }
                    case Disconnected: {
                        contentText += getContext().getString(R.string.string_notification_bar_disconnect);
                        break;
                    }
                    case Get_Service: {
                        contentText += getContext().getString(R.string.string_notification_bar_Get_Service);
                        break;
                    }
                    case Pairing: {
                        contentText += getContext().getString(R.string.string_notification_bar_Pariing);
                        break;
                    }
                }
                builder.setContentText(contentText);
                if (connectionState == ConnectionState.Disconnected) {
                    builder.setAutoCancel(true);
                    builder.setOngoing(false);
                } else {
                    builder.setAutoCancel(false);
                    builder.setOngoing(true);
                }
                PackageManager manager = getContext().getPackageManager();
                // Tapping the notification opens the launch activity of the app package.
                Intent mainActivityIntent = new Intent(manager.getLaunchIntentForPackage("com.melridor.fit"));
                builder.setContentIntent(PendingIntent.getActivity(getContext(), 0, mainActivityIntent, 0));
                Notification notification = builder.build();
                if (isConnectionReady()) {
                    try {
                        notificationManager.cancel(5);
                    } catch (Exception ex) {
                        log(false, ex.toString());
                    }
                    notification.priority = -2;
                } else {
                    notification.priority = 0;
                }
                notificationManager.notify(5, notification);
            }
            // Runs after any posting, so the notification is removed whenever the adapter is
            // missing or off.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                try {
                    notificationManager.cancel(5);
                } catch (Exception ex) {
                    log(false, ex.toString());
                }
            }
        }
    }

    /**
     * Drops all events before pairing is ready. An event is written at once if the queue is empty,
     * or if it is not empty but the last write began over 5 s ago, in which case the old queue is
     * discarded. Otherwise the event waits in the queue. For example, an arrival 2 s after the
     * head write is appended, and one 6 s after clears the queue and is written.
     */
    public static void enqueueIncomingEvent(Blob blob) {
        boolean isOutdatedEvent = false;
        // Every arrival resets the timeout count, even when the event only joins the queue.
        incomingEventMissCount = 0;
        if (!isPairingReady()) {
            clearIncomingEvents();
            return;
        }
        // A queue older than 5 seconds is dropped; otherwise the event waits its turn
        if (incomingEvents.size() != 0) {
            if (System.currentTimeMillis() - lastIncomingEventTime > 5000) {
                clearIncomingEvents();
            } else {
                isOutdatedEvent = true;
            }
        }
        if (!isOutdatedEvent) {
            incomingEvents.add(blob);
            processNextIncomingEvent();
        } else {
            incomingEvents.add(blob);
        }
    }

    public static void clearIncomingEvents() {
        if (incomingEvents.size() != 0) {
            incomingEvents.removeAll(incomingEvents);
            incomingEvents.clear();
        }
    }

    /**
     * Writes the head as a function command and arms a 1 s timeout on the event thread. The head
     * is not removed, so the timeout runnable either rewrites it or drops it. Needs init, since
     * incomingEventHandler is null otherwise.
     */
    static void processNextIncomingEvent() {
        log(false, "incomingEventIndicationStart");
        incomingEventHandler.removeCallbacks(incomingEventTimeoutRunnable);
        lastIncomingEventTime = System.currentTimeMillis();
        if (incomingEvents.size() != 0) {
            byte[] message = incomingEvents.get(0).getData();
            writeFuncCommand(message);
            incomingEventHandler.postDelayed(incomingEventTimeoutRunnable, 1000);
        } else {
            clearIncomingEvents();
        }
    }

    /**
     * Only verbose messages reach FitUtils.logMessage; calls with verbose false produce no output.
     */
    static void log(boolean verbose, String message) {
        if (verbose) {
            FitUtils.logMessage(SyncFlow.getContext(), "[Care One], " + message);
        }
    }

    /**
     * Writes each byte as an unsigned decimal followed by a space; for example, {1, (byte) 0xFF}
     * gives "1 255 ".
     */
    private static String toByteString(byte[] value) {
        String result = "";
        for (int i = 0; i < value.length; i++) {
            int x = value[i] & 0xff;
            result += String.valueOf(x) + " ";
        }
        return result;
    }
}
