/*
 * Manages one Bluetooth LE link to a remote device. setDevice() resolves the device from a MAC
 * address once init() has fetched the adapter. connect() schedules ConnectRunnable to open a GATT
 * client, and ConnectionState is mirrored in a status-bar notification. onResponse() runs the
 * pairing, time-sync and firmware-version exchange from reply opcodes. Outgoing Blob messages are
 * queued and sent either whole or as 20-byte chunks; each piece waits for a 0x14 or 0x2D
 * acknowledgement and is retried by IncomingTimeoutRunnable on a background HandlerThread.
 * toggleAdapter() runs a separate cycle that cycles the adapter, scans and then reconnects, while
 * uninit() tears down GATT, handlers and the thread.
 */
package com.melridor.fit.ble;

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
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.SyncSource;
import com.melridor.fit.service.NotificationListener;
import com.melridor.fit.ui.data.Blob;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public class BleManager {
    // Gatt Data
    String deviceName;

    /**
     * Null until init() runs with a context available; uninit() nulls it first, so its later
     * teardown steps skip the reflective cache refresh.
     */
    public BluetoothAdapter bluetoothAdapter;
    /**
     * Resolved from macAddress by setDevice() and again by ConnectRunnable; updateNotification()
     * posts nothing while it is null.
     */
    BluetoothDevice device;
    /**
     * Every path that drops the GATT client refreshes its cache, closes it and then sets this
     * field to null.
     */
    BluetoothGatt gatt;
    /**
     * writeCommand() sends nothing while this is null; disconnect() clears both characteristics.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic readCharacteristic;

    /**
     * Entry i is i written as five binary digits, 0 to 31; buildControlByte() appends the entry at
     * codeIndex as the low five bits of the control byte.
     */
    private static final String[] BIT_CODES = new String[]{
        "00000", "00001", "00010", "00011", "00100", "00101", "00110", "00111",
        "01000", "01001", "01010", "01011", "01100", "01101", "01110", "01111",
        "10000", "10001", "10010", "10011", "10100", "10101", "10110", "10111",
        "11000", "11001", "11010", "11011", "11100", "11101", "11110", "11111"
    };

    /**
     * Highest code index, 31; the 0x2D handler wraps codeIndex back to 0 once it reaches this
     * value.
     */
    private static final int MAX_INDEX = BIT_CODES.length - 1;

    UUID serviceUuid;

    /**
     * The 0x2902 UUID, which the Bluetooth standard assigns to the Client Characteristic
     * Configuration descriptor.
     */
    String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Gates enqueueIncoming() and the final report in disconnect(); init(), uninit() and
     * disconnect() reset it to false.
     */
    boolean ready = false;
    /**
     * Set by onConnected() and by the 0x02 pairing reply; IncomingTimeoutRunnable drops the whole
     * queue while it is false.
     */
    boolean connected = false;
    boolean busy = false;
    /**
     * Session byte taken from byte 9 of a 0x03 reply or byte 1 of a 0x02 reply, and written as the
     * second byte of every command this class builds.
     */
    private byte sessionId = (byte) 0;
    /**
     * True when connect() found no pairing request; ConnectRunnable then passes false as
     * connectGatt's autoConnect argument.
     */
    boolean noPairingRequest = false;
    /**
     * Set after the time-sync command is sent, so that only the next 0x13 reply triggers the
     * firmware-version request.
     */
    private boolean awaitingTimeSync = false;

    /**
     * Re-entry guard for connect(). It stays set until ConnectRunnable has called connectGatt,
     * connect() returns early, or disconnect(), setDevice() or init() reset it.
     */
    boolean connectFlowInProgress = false;
    boolean disconnecting = false;

    /**
     * Null selects the immediate connect path in connect(); non-null selects the delayed path in
     * connectDelayed().
     */
    byte[] pairingRequest;

    /**
     * Main-looper handler that runs ConnectRunnable; connect() and connectDelayed() recreate it if
     * uninit() has cleared it.
     */
    Handler mainHandler;
    Runnable connectRunnable;

    /**
     * Runs the adapter restart cycle: RestartEnableRunnable, then RestartDisableRunnable, then
     * StopScanRunnable.
     */
    Handler restartHandler;
    private Runnable restartEnableRunnable;
    Runnable restartDisableRunnable;
    Runnable stopScanRunnable;

    /**
     * Passed to startLeScan and stopLeScan by the restart cycle.
     */
    BluetoothAdapter.LeScanCallback scanCallback;

    /**
     * Chooses the notification text and whether the notification is ongoing or dismissible.
     */
    ConnectionState state = ConnectionState.Disconnected;
    private NotificationManager notificationManager;

    /**
     * Texts supplied by the constructor; message is also passed as the uuid argument when
     * disconnect() reports through onResponse().
     */
    String title, action, description, message, hint, label, extra;
    private String settings;
    /**
     * ConnectRunnable resolves the device from this address again right before connecting, and
     * connect() compares an open GATT's address against it.
     */
    String macAddress = "";

    /**
     * When both contexts are set, getContext() prefers serviceContext and getSource() reports
     * Both.
     */
    private Context appContext;
    private Context serviceContext;

    /**
     * Handler on incomingThread. Every chunk or whole-message send arms the one-second timeout on
     * it, and each acknowledgement removes it.
     */
    private Handler incomingHandler;
    private HandlerThread incomingThread;
    private Runnable incomingTimeoutRunnable;
    final BluetoothGattCallback gattCallback;
    /**
     * Index 0 is the message being sent; later entries wait until it is acknowledged or dropped.
     */
    ArrayList<Blob> incomingQueue;

    /**
     * Consecutive timeouts for the current piece. Each acknowledgement and each enqueueIncoming()
     * reset it, and IncomingTimeoutRunnable allows five retries.
     */
    int missCount;
    /**
     * Wall-clock time of the last send; enqueueIncoming() treats a non-empty queue older than five
     * seconds as stale.
     */
    private long lastIncomingTime = 0;

    /**
     * Each chunk is a fixed 20-byte write. The first chunk has 5 header bytes and up to 15 payload
     * bytes; each later chunk has 3 header bytes and up to 17. Unused tail bytes stay zero.
     */
    private final int packetLength = 20;
    private final int firstChunkOffset = 5;
    private final int firstChunkLimit = 15;
    private final int nextChunkOffset = 3;
    private final int nextChunkLimit = 17;

    /**
     * Index of the first payload byte in the chunk being sent. sendIncomingFirstChunk() sets it to
     * 0, and each 0x2D acknowledgement advances it by 15 after the first chunk and by 17 after
     * later ones.
     */
    int offset = 0;
    /**
     * Five-bit rolling counter in the control byte, advanced on each 0x2D acknowledgement and not
     * reset between messages.
     */
    private int codeIndex = 0;

    private int notificationId;
    private String logPrefix;

    /**
     * Stores texts and identifiers and builds the runnables and GATT callback once, each holding
     * this manager. Adapter, handlers and the incoming thread stay null until init().
     */
    public BleManager(String deviceName,
                      String serviceUuid,
                      String title,
                      String action,
                      String description,
                      String message,
                      String hint,
                      String label,
                      String extra,
                      String settings,
                      int notificationId,
                      String logPrefix) {

        // Gatt Data
        this.bluetoothAdapter = null;
        this.device = null;
        this.gatt = null;
        this.writeCharacteristic = null;
        this.readCharacteristic = null;

        // variables
        this.deviceName = deviceName;
        // UUID.fromString throws IllegalArgumentException for a malformed string, so construction
        // fails instead of keeping a bad service id.
        this.serviceUuid = UUID.fromString(serviceUuid);

        this.pairingRequest = null;

        this.mainHandler = null;
        this.connectRunnable = new ConnectRunnable(this);

        this.restartHandler = null;
        this.restartEnableRunnable = new RestartEnableRunnable(this);
        this.restartDisableRunnable = new RestartDisableRunnable(this);
        this.stopScanRunnable = new StopScanRunnable(this);

        this.scanCallback = new LeScanListener(this);

        this.notificationManager = null;

        // Text
        this.title = title;
        this.action = action;
        this.description = description;
        this.message = message;
        this.hint = hint;
        this.label = label;
        this.extra = extra;
        this.settings = settings;

        this.notificationId = notificationId;
        this.logPrefix = logPrefix;

        // Incoming event
        this.incomingTimeoutRunnable = new IncomingTimeoutRunnable(this);
        this.gattCallback = new BleGattCallback(this);
        this.incomingQueue = new ArrayList<>();
        this.missCount = 0;
    }

    /**
     * Asks the system adapter directly rather than the cached field, so it reflects the current
     * radio state even before init(); no context gives false.
     */
    final boolean isBluetoothEnabled() {
        if (this.getContext() == null) {
            return false;
        }

        BluetoothManager bluetoothManager = (BluetoothManager) this.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (adapter == null || adapter.isEnabled() == false) {
            return false;
        }
        return true;
    }

    /**
     * Starts the restart cycle. An enabled adapter is turned off and re-enabled after 3 s; a
     * disabled one is turned on at once. Either way a scan starts 5 s after enabling, runs for 10
     * s and ends with connect(true). A context must be set so that init() can obtain the adapter.
     */
    public void toggleAdapter() {
        if (this.bluetoothAdapter == null) {
            // initialize bluetooth
            this.init();
            this.log(false, "SelfRestartProcress(), Init()");
        }
        if (this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.disable();
            this.restartHandler.postDelayed(this.restartEnableRunnable, 3000);
        } else {
            this.bluetoothAdapter.enable();
            this.restartHandler.postDelayed(this.restartDisableRunnable, 5000);
        }
    }

    public SyncSource getSource() {
        if (this.serviceContext != null) {
            if (this.appContext != null) {
                return SyncSource.Both;
            } else {
                return SyncSource.Service;
            }
        } else if (this.appContext != null) {
            return SyncSource.App;
        }
        return SyncSource.None;
    }

    /**
     * Resets the link flags, fetches the adapter and main handler when a context exists, and
     * replaces the incoming-event thread with a fresh background HandlerThread. Quitting the
     * previous thread discards any timeout still queued on it.
     */
    public void init() {
        this.log(true, "Init()");
        this.ready = false;
        this.connected = false;

        if (this.getContext() != null) {
            BluetoothManager bluetoothManager = (BluetoothManager) this.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            this.bluetoothAdapter = bluetoothManager.getAdapter();
            this.mainHandler = new Handler(this.getContext().getMainLooper());
        }
        this.gatt = null;

        // new Handler() binds to the calling thread's Looper, so init() must be called on a thread
        // that has one.
        this.restartHandler = new Handler();

        if (this.incomingThread != null) {
            this.incomingThread.quit();
        }
        this.incomingThread = new HandlerThread("IncomingEvent", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        this.incomingThread.start();
        this.incomingHandler = new Handler(this.incomingThread.getLooper());

        // Clears any connect guard left set from before, so the next connect() can run.
        this.resetConnectFlow();
    }

    /**
     * Order matters here. Nulling the adapter and device first makes disconnect() skip the
     * reflective refresh and leaves updateNotification() with nothing to post. With the adapter
     * null, setDevice() also keeps the device null.
     */
    public void uninit() {
        log(true, "Uninit()");
        this.bluetoothAdapter = null;
        this.device = null;
        this.disconnect();
        this.setDevice("", null);
        if (this.gatt != null) {
            this.refreshGattCache(this.gatt);
            this.gatt.close();
            this.gatt = null;
        }
        this.ready = false;
        this.connected = false;

        this.mainHandler = null;
        this.restartHandler = null;

        // Failures are caught so that teardown continues.
        if (this.notificationManager != null) {
            try {
                this.notificationManager.cancel(this.notificationId);
            } catch (Exception e) {
                this.log(false, e.toString());
            }
        }

        if (this.incomingThread != null) {
            this.incomingThread.quit();
        }
        this.incomingThread = null;
        this.incomingHandler = null;
    }

    /**
     * Removes the pending connect and restart-cycle runnables; the incoming-event timeout on
     * incomingHandler stays scheduled.
     */
    public void cancelCallbacks() {
        if (this.mainHandler != null) {
            this.mainHandler.removeCallbacks(this.connectRunnable);
        }
        if (this.restartHandler != null) {
            this.restartHandler.removeCallbacks(this.restartEnableRunnable);
            this.restartHandler.removeCallbacks(this.restartDisableRunnable);
            this.restartHandler.removeCallbacks(this.stopScanRunnable);
        }
    }

    /**
     * The service context wins over the app context. Null when neither is set, which makes
     * connect(), updateNotification() and isBluetoothEnabled() return early.
     */
    public Context getContext() {
        if (this.serviceContext != null) {
            return this.serviceContext;
        } else if (this.appContext != null) {
            return this.appContext;
        }
        return null;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public void setServiceContext(Context serviceContext) {
        this.serviceContext = serviceContext;
    }

    public String getMacAddress() {
        return this.macAddress;
    }

    /**
     * Keeps the address even when it is invalid, but resolves a device only when the adapter
     * exists and the address passes checkBluetoothAddress(). Any open GATT is closed and the
     * notification cancelled, so the next connect() starts fresh.
     */
    public void setDevice(String macAddress, byte[] requestPairing) {
        this.macAddress = macAddress;
        this.pairingRequest = requestPairing;
        log(true, "mMacAddress = " + macAddress + ", requestPairing = " + ((requestPairing != null) ? Arrays.toString(requestPairing) : "null"));
        if (this.bluetoothAdapter != null &&
                BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            this.device = this.bluetoothAdapter.getRemoteDevice(macAddress);
            log(false, "The mac address " + macAddress + " is valid");
        } else {
            this.device = null;
            log(false, "The mac address \"" + macAddress + "\" is invalid");
        }

        if (this.gatt != null) {
            this.refreshGattCache(this.gatt);
            this.gatt.close();
            this.gatt = null;
        }

        if (this.notificationManager != null) {
            try {
                this.notificationManager.cancel(this.notificationId);
            } catch (Exception e) {
                this.log(false, e.toString());
            }
        }

        this.resetConnectFlow();
    }

    /**
     * Needs a non-null array and a context. Each byte becomes two lowercase hex digits, so {0x0A,
     * (byte) 0xFF} gives "0aff". The string is stored with the current MAC in preferences named
     * after the device, using two separate blocking commits.
     */
    public void savePairingRequest(byte[] pairingRequest) {
        this.pairingRequest = pairingRequest;
        String requestResult = "";
        for (byte b : this.pairingRequest) {
            requestResult += String.format("%02x", b);
        }
        SharedPreferences preferences = this.getContext().getSharedPreferences(this.deviceName, Context.MODE_MULTI_PROCESS);
        preferences.edit().putString("macAddress", this.macAddress).commit();
        preferences.edit().putString("pairing_request", requestResult).commit();
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public byte getSessionId() {
        return this.sessionId;
    }

    private void resetConnectFlow() {
        this.connectFlowInProgress = false;
    }

    /**
     * Starts one connection attempt. With close set, any existing GATT is torn down first, and a
     * GATT that already targets macAddress ends the call without reconnecting. Otherwise
     * ConnectRunnable is posted at once when there is no pairing request, or after
     * connectDelayed()'s delay when there is one.
     */
    public void connect(boolean close) {
        if (this.connectFlowInProgress) {
            this.log(false, "isConnectFlowProgressing == true");
            return;
        } else {
            this.connectFlowInProgress = true;
        }

        // Drops any connect or restart step already scheduled, so only this attempt runs.
        this.cancelCallbacks();

        this.state = ConnectionState.Disconnected;
        this.updateNotification();

        if (close && this.gatt != null) {
            this.gatt.disconnect();
            this.refreshGattCache(this.gatt);
            this.gatt.close();
            this.gatt = null;
        }

        boolean needConnectDevice = false;
        if (this.device == null || this.getContext() == null) {
            this.log(false, "connect(), mBluetoothDevice is invalid");

            // Every early return clears the guard so that a later connect() is not blocked.
            this.connectFlowInProgress = false;
            return;
        }

        if (this.gatt != null) {
            this.refreshGattCache(this.gatt);
        }
        // Addresses are compared ignoring letter case, so upper- and lower-case forms of the same
        // MAC count as one device.
        if (this.gatt == null || this.gatt.getDevice().getAddress().equalsIgnoreCase(this.macAddress) == false) {
            needConnectDevice = true;
        }

        if (!needConnectDevice) {
            this.connectFlowInProgress = false;
            return;
        }

        // The guard stays set on both paths; ConnectRunnable clears it after connectGatt(), or
        // through disconnect().
        if (this.pairingRequest == null) {
            this.noPairingRequest = true;
            if (this.mainHandler == null) {
                this.mainHandler = new Handler(this.getContext().getMainLooper());
            }
            this.mainHandler.post(this.connectRunnable);
        } else {
            this.noPairingRequest = false;
            this.connectDelayed();
        }
    }

    /**
     * Chooses the delay from uptime and the last sync. Less than 120000 ms since boot gives 60 s;
     * otherwise a sync less than 60 s ago gives 20 s; otherwise 0. For example, 90 s after boot
     * waits 60000 ms, and 10 min after boot with a sync 30 s earlier waits 20000 ms. A
     * lastSyncTime of -1 skips the sync check.
     */
    private void connectDelayed() {
        int delayTime = 0;
        if (SystemClock.elapsedRealtime() < 120000L) {
            // less than 2 mins
            delayTime = 60000;
        } else if (AppConfig.lastSyncTime != -1) {
            if ((System.currentTimeMillis() - AppConfig.lastSyncTime) < 60000) {
                // less than 1 min
                delayTime = 20000;
            }
        }
        this.log(true, "iDelayTime:" + String.valueOf(delayTime));
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(this.getContext().getMainLooper());
        }
        this.mainHandler.postDelayed(this.connectRunnable, delayTime);
    }

    /**
     * Calls BluetoothGatt's hidden refresh() through reflection to clear its cached services. It
     * is skipped when the adapter is missing or off, its result is discarded and any exception is
     * swallowed.
     */
    void refreshGattCache(BluetoothGatt gatt) {
        if (this.bluetoothAdapter == null || this.bluetoothAdapter.isEnabled() == false) {
            return;
        }

        if (gatt == null) {
            return;
        }

        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                ((Boolean) refresh.invoke(gatt)).booleanValue();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Disconnects, refreshes and closes the GATT, clears the characteristics and resets the flags
     * and connect guard. It then sets state to Disconnected and updates the notification;
     * disconnecting is true only while this call runs.
     */
    public void disconnect() {
        this.disconnecting = true;
        this.cancelCallbacks();
        if (this.gatt != null) {
            this.log(false, "disconnectDevice(), mBluetoothGatt != null, mBluetoothGatt.disconnect()");
            this.gatt.disconnect();

            this.refreshGattCache(this.gatt);
            this.gatt.close();
            this.gatt = null;
        }
        this.writeCharacteristic = null;
        this.readCharacteristic = null;
        // Must run before ready is cleared. A ready link is reported once more through
        // onResponse() with no characteristic, which skips parsing and only sends the broadcast.
        if (this.isReady()) {
            this.onResponse(this.message, null);
        }
        this.ready = false;
        this.connected = false;
        this.log(false, "disconnect()");

        this.resetConnectFlow();

        // Force clean up
        System.gc();

        this.state = ConnectionState.Disconnected;
        this.updateNotification();

        this.disconnecting = false;
    }

    /**
     * Marks the link connected without touching ready, and switches the notification to its
     * connected form.
     */
    public void onConnected() {
        this.connected = true;
        this.state = ConnectionState.Connected;
        this.updateNotification();
    }

    public void sendCommand(byte[] data) {
        this.writeCommand(data);
    }

    /**
     * Logs the value bytes as unsigned decimals and dispatches on the first byte. It always
     * broadcasts through CareTypeBroadcaster afterwards, even for a null characteristic or an
     * unknown opcode.
     */
    void onResponse(String uuid, BluetoothGattCharacteristic characteristic) {
        this.log(true, "onResp() " + uuid);
        if (characteristic != null && characteristic.getValue() != null) {
            byte[] data = characteristic.getValue();
            String buf = "";
            for (int i = 0; i < data.length; i++) {
                buf += String.valueOf(data[i] & 0xff) + " ";
            }
            this.log(true, "onResp(), data = " + buf);

            // An empty value maps to 0 and falls into default.
            switch (data.length > 0 ? data[0] : 0) {
                // Needs at least 10 bytes; byte 9 holds the session id.
                case 0x03: // Pairing Response
                    if (data.length > 9) {
                        this.sessionId = data[9];
                        this.state = ConnectionState.Pairing;
                        this.updateNotification();
                    }
                    break;
                // Byte 1 holds the session id. Time sync follows at once, and its 0x13 reply leads
                // to the firmware query.
                case 0x02: // Pairing completed
                    if (data.length > 1) {
                        this.connected = true;
                        this.sessionId = data[1];
                        this.state = ConnectionState.Connected;
                        this.updateNotification();
                        // Time Sync
                        this.syncTimeToDevice();
                    }
                    break;
                case 0x13: // Time Sync Complete
                    // Acts only on the reply that follows syncTimeToDevice(); other 0x13 values
                    // are ignored. The firmware request is sent for one device name only.
                    if (this.awaitingTimeSync) {
                        this.awaitingTimeSync = false;
                        // Check device firmware version
                        if (this.deviceName.equals("MelriDor_CARE")) {
                            requestFirmwareVersion();
                        }
                    }
                    break;
                // Byte 2 must be 0x01, byte 3 is the version length L (0 to 127 as a signed byte),
                // and bytes 4 to 3+L hold UTF-8 text. For example, {0x0E, s, 0x01, 3, '1', '.',
                // '2'} yields "1.2".
                case 0x0E: // Support device inform
                    if (data.length > 3 && data[2] == (byte) 0x01
                            && data[3] >= 0 && data.length >= 4 + data[3]) {
                        byte[] firmwareVersionBytes = new byte[data[3]];
                        for (int i = 0; i < firmwareVersionBytes.length; i++) {
                            firmwareVersionBytes[i] = data[3 + i + 1];
                        }
                        String firmwareVersion = "";
                        try {
                            firmwareVersion = new String(firmwareVersionBytes, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            this.getContext().getSharedPreferences(this.deviceName, Context.MODE_MULTI_PROCESS)
                                    .edit().putString("firmwareVersion", firmwareVersion).commit();

                            if (this.deviceName.equals("MelriDor_CARE")) {
                                NotificationListener.setFirmwareVersion(firmwareVersion);
                            } else if (this.deviceName.equals("MelriDor_CAREX")) {
                                NotificationListener.setCareXFirmwareVersion(firmwareVersion);
                            }
                        }
                    }
                    break;
                // Changes only the state and the notification; the connected flag and the GATT
                // stay as they are.
                case 0x17: // Disconnect command
                    this.state = ConnectionState.Disconnected;
                    this.updateNotification();
                    break;
                // Acknowledges a whole-message send: the head message is dropped, and the next
                // one, if any, is sent the same way.
                case 0x14: // Incoming start event, first packet
                    this.missCount = 0;
                    this.incomingHandler.removeCallbacks(this.incomingTimeoutRunnable);
                    if (this.incomingQueue.size() != 0) {
                        this.incomingQueue.remove(0);
                    }
                    if (this.incomingQueue.size() != 0) {
                        this.startIncomingIndication();
                    }
                    break;
                // Acknowledges one chunk. With a 40-byte message, the first chunk carried bytes
                // 0-14, so offset becomes 15 and bytes 15-31 go next. Then offset is 32 and bytes
                // 32-39 are sent. Then offset 49 is past the end, so the message is dropped and
                // the next one starts with its first chunk.
                case 0x2D: // Incoming start event,  remain packet
                    this.missCount = 0;
                    this.incomingHandler.removeCallbacks(this.incomingTimeoutRunnable);
                    if (this.incomingQueue.size() != 0) {
                        if (this.offset == 0) {
                            this.offset += this.firstChunkLimit;
                        } else {
                            this.offset += this.nextChunkLimit;
                        }
                        if (this.codeIndex >= MAX_INDEX) {
                            this.codeIndex = 0;
                        } else {
                            this.codeIndex++;
                        }
                        if (this.offset < this.incomingQueue.get(0).getLength()) {
                            sendIncomingNextChunk();
                        } else if (this.incomingQueue.size() != 0) {
                            this.incomingQueue.remove(0);
                            if (this.incomingQueue.size() != 0) {
                                sendIncomingFirstChunk();
                            }
                        }
                    } else {
                        this.clearQueue();
                    }
                    break;
                default:
                    break;
            }
        }
        CareTypeBroadcaster.sendCareTypeBroadcast(this.getContext(), uuid, characteristic);
    }

    /**
     * Sends command 0x0D with the session id and 0x01; the 0x0E branch of onResponse() parses
     * replies whose byte 2 is 0x01.
     */
    private void requestFirmwareVersion() {
        this.log(false, "getDeviceFirmwareVersion()");
        this.sendCommand(new byte[]{
                (byte) 0x0D, this.getSessionId(),
                0x01
        });
    }

    /**
     * Sends local wall-clock time in seconds since the epoch, after opcode 0x09. The value is UTC
     * milliseconds plus the raw zone offset plus the DST saving when in effect, divided by 1000,
     * and written little-endian. For example, 0x12345678 goes out as 0x78, 0x56, 0x34, 0x12.
     */
    private void syncTimeToDevice() {
        this.log(false, "syncTimeToDevice()");
        Date now = new Date();
        int time_zone = (int) ((now.getTime()
                + TimeZone.getDefault().getRawOffset()
                + (TimeZone.getDefault().inDaylightTime(now) ? TimeZone.getDefault().getDSTSavings() : 0)) / 1000);
        this.sendCommand(new byte[]{
                (byte) 0x09, this.getSessionId(),
                (byte) (time_zone & 0xFF),              // byte 0
                (byte) ((time_zone & 0xFF00) >> 8),     // byte 1
                (byte) ((time_zone & 0xFF0000) >> 16),  // byte 2
                (byte) ((time_zone & 0xFF000000) >> 24) // byte 3
        });
        this.awaitingTimeSync = true;
    }

    /**
     * Attempts the write only when setValue() succeeds; the outcome is logged, not returned. gatt
     * must be non-null whenever writeCharacteristic is set.
     */
    public void writeCommand(byte[] data) {
        if (this.writeCharacteristic != null) {
            boolean retVal = this.writeCharacteristic.setValue(data);
            if (retVal) {
                retVal = this.gatt.writeCharacteristic(this.writeCharacteristic);
            }

            String strCommand = "";
            for (int i = 0; i < data.length; i++) {
                strCommand += String.valueOf(data[i] & 0xFF) + " ";
            }
            this.log(true, "Control_Write_without_Response(), writeCharacteristic success? " + retVal + ", data = " + strCommand);
        }
    }

    /**
     * Starts an asynchronous read; the value is delivered later to the GATT callback, not returned
     * here.
     */
    public void readCharacteristic() {
        boolean retVal = false;
        if (this.readCharacteristic != null) {
            retVal = this.gatt.readCharacteristic(this.readCharacteristic);
        }
        this.log(true, "readCharacteristic success? " + retVal);
    }

    /**
     * Only messages flagged isDebug are written, and calls with false are dropped. Output goes
     * through SyncFlow's context, not this manager's.
     */
    void log(boolean isDebug, String message) {
        if (isDebug) {
            FitUtils.logMessage(SyncFlow.getContext(), "[" + this.logPrefix + "], " + message);
        }
    }

    // region - Notification
    final void updateNotification() {
        // Rebuilds the notification from state; without a context nothing can be posted.
        if (this.getContext() == null) {
            return;
        }

        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (this.device != null) {
            Notification.Builder builder = new Notification.Builder(this.getContext());
            builder.setSmallIcon(this.isConnected() ? R.drawable.icon_logo_notification : R.drawable.icon_logo_notification2);

            builder.setContentTitle(this.getContext().getString(R.string.app_name2));
            String text = "";
            switch (this.state) {
                case Pairing:
                    text += this.getContext().getString(R.string.string_notification_bar_Pariing);
                    break;
                case Disconnected:
                    text += this.getContext().getString(R.string.string_notification_bar_disconnect);
                    break;
                case Connected:
                    text += this.getContext().getString(R.string.ids_notificatioin_care_connected);
                    break;
                case Get_Service:
                    text += this.getContext().getString(R.string.string_notification_bar_Get_Service);
                    break;
                default:
                    break;
            }
            builder.setContentText(text);

            // A Disconnected notification can be swiped away, while Pairing, Connected and
            // Get_Service keep it ongoing.
            if (this.state == ConnectionState.Disconnected) {
                builder.setAutoCancel(true);
                builder.setOngoing(false);
            } else {
                builder.setAutoCancel(false);
                builder.setOngoing(true);
            }

            // Tapping the notification opens this package's launch activity.
            Intent launcherIntent = new Intent(this.getContext().getPackageManager().getLaunchIntentForPackage("com.melridor.fit"));
            builder.setContentIntent(PendingIntent.getActivity(this.getContext(), 0, launcherIntent, 0));

            Notification notification = builder.build();
            // When connected, the old notification is cancelled before the new minimum-priority
            // one is posted under the same id.
            if (this.isConnected()) {
                try {
                    this.notificationManager.cancel(this.notificationId);
                } catch (Exception e) {
                    this.log(false, e.toString());
                }
                notification.priority = Notification.PRIORITY_MIN;
            } else {
                notification.priority = 0; // Default
            }
            this.notificationManager.notify(this.notificationId, notification);
        }

        // Runs after posting, so a notification just shown is removed again while the adapter is
        // missing or off.
        if (this.bluetoothAdapter == null || this.bluetoothAdapter.isEnabled() == false) {
            try {
                this.notificationManager.cancel(this.notificationId);
            } catch (Exception e) {
                this.log(false, e.toString());
            }
        }
    }
    // endregion

    // region - Incoming
    public void enqueueIncoming(Blob message) {
        // Resets missCount and drops the whole queue when the link is not ready.
        this.missCount = 0;
        if (!this.isReady()) {
            this.clearQueue();
            return;
        }

        // A recent unfinished transfer keeps going; a stale one is dropped
        boolean queueBusy = false;
        if (this.incomingQueue.size() != 0) {
            // For example, a send at time t followed by this call at t+3 s makes the new message
            // wait behind it. At t+6 s the old queue is cleared and the new message starts at
            // once.
            if (System.currentTimeMillis() - this.lastIncomingTime > 5000) {
                this.clearQueue();
            } else {
                queueBusy = true;
            }
        }

        // Only a new head message starts a send. It is chunked for one device name when
        // NotificationListener reports Unicode support; otherwise the whole blob goes in one
        // write.
        if (!queueBusy) {
            this.incomingQueue.add(message);
            if (this.deviceName.equals("MelriDor_CAREX") &&
                    NotificationListener.isUnicodeSupported()) {
                sendIncomingFirstChunk();
            } else {
                startIncomingIndication();
            }
        } else {
            this.incomingQueue.add(message);
        }
    }

    public void clearQueue() {
        if (this.incomingQueue.size() != 0) {
            this.incomingQueue.removeAll(this.incomingQueue);
            this.incomingQueue.clear();
        }
    }

    /**
     * Sends the head message's raw data as one command and arms the one-second timeout; a 0x14
     * reply acknowledges it.
     */
    final void startIncomingIndication() {
        this.log(false, "incomingEventIndicationStart");
        this.incomingHandler.removeCallbacks(this.incomingTimeoutRunnable);
        this.lastIncomingTime = System.currentTimeMillis();

        if (this.incomingQueue.size() != 0) {
            this.sendCommand(this.incomingQueue.get(0).getData());
            this.incomingHandler.postDelayed(this.incomingTimeoutRunnable, 1000);
        } else {
            this.clearQueue();
        }
    }

    /**
     * Resets offset to 0, which also makes the control byte mark a first chunk. It then sends
     * bytes 0-14 of the head message behind a 5-byte header: 0x2C, session id, control byte,
     * message id and length, each cut to one byte, so a length of 300 goes out as 44.
     */
    final void sendIncomingFirstChunk() {
        this.incomingHandler.removeCallbacks(this.incomingTimeoutRunnable);
        this.lastIncomingTime = System.currentTimeMillis();

        this.offset = 0;
        if (this.incomingQueue.size() != 0) {
            Blob incoming = this.incomingQueue.get(0);

            // packetLength is 20, so the cast to byte loses nothing.
            byte chunkSize = (byte) this.packetLength;
            byte[] chunkBytes = new byte[chunkSize];

            int index = 0;
            // Op Code 0x2C
            chunkBytes[index] = 0x2C;
            index++;
            // Op Code Session ID
            chunkBytes[index] = this.sessionId;
            index++;
            // Control byte
            chunkBytes[index] = buildControlByte(incoming.getData());
            index++;
            // message Id
            chunkBytes[index] = (byte) (incoming.getId());
            index++;
            // message length
            chunkBytes[index] = (byte) (incoming.getLength());
            index++;

            for (int i = this.firstChunkOffset; i < chunkSize; i++, index++) {
                // messageIndex is i - 5 here, so slot 5 takes byte 0 and slot 19 takes byte 14;
                // shorter messages stop early and leave zeros.
                int messageIndex = this.offset + i - this.firstChunkOffset;
                if (messageIndex >= incoming.getLength()) {
                    break;
                }
                chunkBytes[index] = incoming.getData()[messageIndex];
            }

            this.sendCommand(chunkBytes);
            this.incomingHandler.postDelayed(this.incomingTimeoutRunnable, 1000);
        } else {
            this.clearQueue();
        }
    }

    /**
     * Sends up to 17 bytes starting at offset behind a 3-byte header. offset must already have
     * been advanced by the 0x2D acknowledgement.
     */
    final void sendIncomingNextChunk() {
        this.incomingHandler.removeCallbacks(this.incomingTimeoutRunnable);
        this.lastIncomingTime = System.currentTimeMillis();

        if (this.incomingQueue.size() != 0) {
            Blob incoming = this.incomingQueue.get(0);

            byte chunkSize = (byte) this.packetLength;
            byte[] chunkBytes = new byte[chunkSize];

            int index = 0;
            // Op Code 0x2C
            chunkBytes[index] = 0x2C;
            index++;
            // Op Code Session ID
            chunkBytes[index] = this.sessionId;
            index++;
            // Control byte
            chunkBytes[index] = buildControlByte(incoming.getData());
            index++;

            for (int i = this.nextChunkOffset; i < chunkSize; i++, index++) {
                // Slot i carries message byte offset + i - 3, so with offset 15, slots 3-19 carry
                // bytes 15-31.
                int messageIndex = this.offset + i - this.nextChunkOffset;
                if (messageIndex >= incoming.getLength()) {
                    break;
                }
                chunkBytes[index] = incoming.getData()[messageIndex];
            }

            this.sendCommand(chunkBytes);
            this.incomingHandler.postDelayed(this.incomingTimeoutRunnable, 1000);
        } else {
            this.clearQueue();
        }
    }

    /**
     * The top two bits give the chunk's position: 00 for a message of 15 bytes or fewer, 01 for
     * the first of several, 11 when more than 17 bytes remain after offset, and 10 for the last
     * chunk. A 0 bit and the 5-bit codeIndex follow. For example, the first chunk of a 40-byte
     * message with codeIndex 3 gives 01000011, which is 0x43.
     */
    private byte buildControlByte(byte[] message) {
        String messageSize = "";
        if (message.length > this.firstChunkLimit) {
            if (this.offset == 0) {
                messageSize = "01";
            } else if (message.length - this.offset > this.nextChunkLimit) {
                messageSize = "11";
            } else {
                messageSize = "10";
            }
        } else {
            messageSize = "00";
        }
        String bits = messageSize + "0" + BIT_CODES[this.codeIndex];
        return binaryToByte(bits);
    }

    /**
     * Parses the 8-character bit string as an int; values above 127 wrap to negative bytes, so
     * 11000000 becomes -64.
     */
    private static byte binaryToByte(String binary) {
        return (byte) Integer.parseInt(new BigInteger(binary, 2).toString(16), 16);
    }
    // endregion
}
