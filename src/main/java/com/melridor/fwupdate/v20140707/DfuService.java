package com.melridor.fwupdate.v20140707;

import android.app.IntentService;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.UUID;

/**
 * Firmware update of the Care and CareX bands (the .hex that CareFirmwareUpdateActivity copies to storage) with the
 * Nordic legacy DFU procedure, run on the IntentService worker. Extras read: EXTRA_DEVICE_ADDRESS, EXTRA_FILE_PATH.
 * Progress (-1 connecting, -2 starting, 0..100 percent, -4 validating, -5 disconnecting, -6 completed), errors (an
 * int code) and application log lines go out as BROADCAST_PROGRESS / _ERROR / _LOG on the LocalBroadcastManager.
 *
 * Bytes sent and expected, in DFU service 00001530-1212-efde-1523-785feabcd123; C = control point 00001531-...
 * (write with response, notify), P = packet 00001532-... (write without response), little-endian sizes:
 *   CCCD 2902 of C <- 01 00                    notifications on
 *   C <- 01, P <- application size (uint32)    start DFU             C -> 10 01 01
 *   C <- 03, P <- the image, 20 bytes a write  receive the image     C -> 10 03 01 once all bytes are in
 *   C <- 04                                    validate              C -> 10 04 01
 *   C <- 05                                    activate and reset    the device disconnects
 * A response status other than 01 ends the update with error 0x2000 | status; a lost link with 4096; a device
 * without the DFU service with 4102. The .hex gives its data records in file order, up to its end-of-file record.
 */
public class DfuService extends IntentService {
    public static final String EXTRA_PROGRESS = "no.nordicsemi.android.dfu.extra.EXTRA_PROGRESS";
    public static final String EXTRA_ERROR_MESSAGE = "no.nordicsemi.android.dfu.extra.EXTRA_ERROR_MESSAGE";
    public static final String EXTRA_LOG_LEVEL = "no.nordicsemi.android.dfu.extra.EXTRA_LOG_LEVEL";
    public static final String EXTRA_LOG_MESSAGE = "no.nordicsemi.android.dfu.extra.EXTRA_LOG_MESSAGE";
    public static final int LOG_LEVEL_APPLICATION = 10;

    static final UUID DFU_SERVICE = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    static final UUID CONTROL_POINT = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    static final UUID PACKET = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int PROGRESS_CONNECTING = -1, PROGRESS_STARTING = -2, PROGRESS_VALIDATING = -4,
            PROGRESS_DISCONNECTING = -5, PROGRESS_COMPLETED = -6, ABORTED = -7;
    protected static final int ERROR_DEVICE_DISCONNECTED = 4096, ERROR_FILE_NOT_FOUND = 4097,
            ERROR_FILE_INVALID = 4099, ERROR_FILE_IO_EXCEPTION = 4100, ERROR_SERVICE_DISCOVERY_NOT_STARTED = 4101,
            ERROR_SERVICE_NOT_FOUND = 4102, ERROR_REMOTE_MASK = 0x2000, ERROR_CONNECTION_MASK = 0x4000;

    /** Ends the procedure with an error code (ABORTED when stopService ended it: nothing is broadcast). */
    protected static class DfuException extends Exception {
        final int error;

        public DfuException(int error) {
            this.error = error;
        }
    }

    /** Guards the GATT events below, which the GATT callback sets and the worker waits for. */
    private final Object lock = new Object();
    private boolean done, lost, aborted;
    private int status;
    private byte[] response;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic controlPoint;
    protected BluetoothGattCharacteristic packet;
    /** The application image to send. */
    protected byte[] image;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                finished(status);
            } else {
                synchronized (lock) {
                    lost = true;
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            finished(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            finished(status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            finished(status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(value);
        }
    };

    public DfuService() {
        super("DfuService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int error = 0;
        try {
            update(intent);
        } catch (DfuException e) {
            error = e.error;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        if (error == 0) {
            sendProgress(PROGRESS_COMPLETED);
        } else if (error != ABORTED) {
            log("Firmware update failed, error " + error);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                    "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR").putExtra(EXTRA_ERROR_MESSAGE, error));
        }
    }

    /** stopService() ends a running update: the worker stops at its next wait, closes the link and reports nothing. */
    @Override
    public void onDestroy() {
        synchronized (lock) {
            aborted = true;
            lock.notifyAll();
        }
        super.onDestroy();
    }

    private void update(Intent intent) throws DfuException {
        try {
            load(intent);
        } catch (FileNotFoundException e) {
            throw new DfuException(ERROR_FILE_NOT_FOUND);
        } catch (IOException e) {
            throw new DfuException(ERROR_FILE_IO_EXCEPTION);
        }
        String address = intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS");
        sendProgress(PROGRESS_CONNECTING);
        log("Connecting to " + address);
        gatt = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice(address).connectGatt(this, false, callback);
        await();
        if (!gatt.discoverServices()) {
            throw new DfuException(ERROR_SERVICE_DISCOVERY_NOT_STARTED);
        }
        await();
        BluetoothGattService dfu = gatt.getService(DFU_SERVICE);
        controlPoint = dfu == null ? null : dfu.getCharacteristic(CONTROL_POINT);
        packet = dfu == null ? null : dfu.getCharacteristic(PACKET);
        if (controlPoint == null || packet == null) {
            throw new DfuException(ERROR_SERVICE_NOT_FOUND);
        }
        sendProgress(PROGRESS_STARTING);
        gatt.setCharacteristicNotification(controlPoint, true);
        BluetoothGattDescriptor cccd = controlPoint.getDescriptor(CCCD);
        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(cccd);
        await();

        start();
        log("Uploading " + image.length + " bytes");
        command(0x03);
        upload(image, true);
        expect(0x03);
        sendProgress(PROGRESS_VALIDATING);
        command(0x04);
        expect(0x04);
        sendProgress(PROGRESS_DISCONNECTING);
        log("Activating the new firmware");
        // the device resets at once and may drop the link before the write is acknowledged
        controlPoint.setValue(new byte[] {0x05});
        gatt.writeCharacteristic(controlPoint);
        synchronized (lock) {
            while (!lost) {
                waitOnLock();
            }
        }
    }

    /** Reads the firmware the activity names (EXTRA_FILE_PATH, a .hex) into image. */
    protected void load(Intent intent) throws IOException, DfuException {
        InputStream in = new FileInputStream(intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"));
        try {
            image = parseHex(in);
        } finally {
            in.close();
        }
    }

    /** Start DFU with the application size. */
    protected void start() throws DfuException {
        command(0x01);
        write(packet, littleEndian(image.length));
        expect(0x01);
    }

    /** The data records of an Intel HEX stream, in file order, up to the end-of-file record; the stream stays open. */
    protected static byte[] parseHex(InputStream in) throws IOException, DfuException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.charAt(0) != ':') {
                    break;
                }
                int length = Integer.parseInt(line.substring(1, 3), 16);
                int type = Integer.parseInt(line.substring(7, 9), 16);
                if (type == 1) {
                    return out.toByteArray();
                }
                for (int i = 0; type == 0 && i < length; i++) {
                    out.write(Integer.parseInt(line.substring(9 + 2 * i, 11 + 2 * i), 16));
                }
            }
        } catch (RuntimeException e) {
            // a line too short or not hexadecimal
        }
        throw new DfuException(ERROR_FILE_INVALID);
    }

    protected static byte[] littleEndian(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** Writes an operation to the control point; the device's next response is awaited from here on. */
    protected void command(int... bytes) throws DfuException {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        synchronized (lock) {
            response = null;
        }
        write(controlPoint, value);
    }

    /** Writes data to the packet characteristic in 20-byte writes, with percent progress if asked. */
    protected void upload(byte[] data, boolean progress) throws DfuException {
        int percent = -1;
        for (int offset = 0; offset < data.length; offset += 20) {
            int end = Math.min(offset + 20, data.length);
            write(packet, Arrays.copyOfRange(data, offset, end));
            if (progress && end * 100L / data.length != percent) {
                percent = (int) (end * 100L / data.length);
                sendProgress(percent);
            }
        }
    }

    protected void write(BluetoothGattCharacteristic characteristic, byte[] value) throws DfuException {
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
        await();
    }

    /** Waits for the response 10 opCode 01 to the last command. */
    protected void expect(int opCode) throws DfuException {
        byte[] value;
        synchronized (lock) {
            while (response == null) {
                waitOnLock();
            }
            value = response;
        }
        int result = value.length == 3 && value[0] == 0x10 && value[1] == opCode ? value[2] & 0xFF : 0;
        if (result != 1) {
            throw new DfuException(ERROR_REMOTE_MASK | result);
        }
    }

    /** Waits for the pending connection, discovery or write to finish. */
    private void await() throws DfuException {
        synchronized (lock) {
            while (!done) {
                waitOnLock();
            }
            done = false;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                throw new DfuException(ERROR_CONNECTION_MASK | status);
            }
        }
    }

    /** Called holding lock. */
    private void waitOnLock() throws DfuException {
        if (aborted) {
            throw new DfuException(ABORTED);
        }
        if (lost) {
            throw new DfuException(ERROR_DEVICE_DISCONNECTED);
        }
        try {
            lock.wait();
        } catch (InterruptedException e) {
            throw new DfuException(ABORTED);
        }
    }

    private void finished(int status) {
        synchronized (lock) {
            this.status = status;
            done = true;
            lock.notifyAll();
        }
    }

    private void received(byte[] value) {
        synchronized (lock) {
            response = value;
            lock.notifyAll();
        }
    }

    private void sendProgress(int progress) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS").putExtra(EXTRA_PROGRESS, progress));
    }

    private void log(String message) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG")
                .putExtra(EXTRA_LOG_LEVEL, LOG_LEVEL_APPLICATION).putExtra(EXTRA_LOG_MESSAGE, message));
    }
}
