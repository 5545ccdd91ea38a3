/*
 * Drives the shared CareX profile against Robolectric's shadow Bluetooth stack, playing the band's
 * side by hand. The test connects, gives the shadow GATT a service with a notify and a write
 * characteristic, then feeds notifications through the GATT callback and checks the bytes the
 * profile wrote last after each one. Each acknowledgement (0x2D) releases the next chunk of a
 * 40-byte UTF-8 text, so the steps only pass in this order.
 */
package com.melridor.fit.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.melridor.fit.constant.NotificationApp;
import com.melridor.fit.service.NotificationListener;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** A phone notification forwarded to a CareX band (H1): connect, pair, then the chunked transfer. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * Every band UUID shares this fixed suffix; only the four hex digits after the leading zeros
     * differ, so "1a79" yields 00001a79-2d2e-4546-494c-52554f594f47.
     */
    private static UUID uuid(String part) {
        return UUID.fromString("0000" + part + "-2d2e-4546-494c-52554f594f47");
    }

    /**
     * Simulates the band: the ints are narrowed to bytes, set as the characteristic's value and
     * passed straight to the profile's GATT callback as a change notification.
     */
    private static void reply(BluetoothGatt gatt, BluetoothGattCharacteristic notify, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        notify.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    @Test
    public void unicodeNotificationGoesToCareXInAcknowledgedChunks() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is switched on first so that the connect below can go ahead.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);

        // The profile is a static shared instance, which is why the test ends with uninit.
        BleManager careX = CareXProfile.profile;
        careX.setServiceContext(app);
        careX.init();
        careX.setDevice(MAC, null);
        careX.connect(false);
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothGatt gatt = careX.gatt;
        ShadowBluetoothGatt band = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(uuid("1a78"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("1a79"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        // The notify characteristic carries the standard client configuration descriptor (0x2902)
        // that the profile writes to turn notifications on.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("1a80"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        band.addDiscoverableService(service);
        band.notifyConnection(MAC);
        // notifications on, then the wake command
        assertArrayEquals(new byte[] {1}, band.getLatestWrittenBytes());
        assertTrue(careX.isReady());

        reply(gatt, notify, 0x02, 0x05); // paired, session 5: the clock follows
        // Only the first two bytes are checked: the clock command 9 followed by the session 5
        // taken from the pairing reply.
        assertArrayEquals(new byte[] {9, 5}, Arrays.copyOf(band.getLatestWrittenBytes(), 2));

        NotificationListener.careXSettings = app.getSharedPreferences("MelriDor_CAREX", Context.MODE_PRIVATE);
        NotificationListener.careXFirmwareVersion = "2.01.03";
        String text = "Ünïcödé message for a band: 40 bytes";
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        // 40 bytes split as 15 in the first chunk, 17 in the second and the remaining 8 in the
        // third.
        assertEquals(40, utf8.length);
        NotificationListener.sendNotificationUnicode(NotificationApp.SMS, text, "Notification_SMS");

        // first chunk: opcode, session, control "01" + the profile's code (kept from any earlier transfer in this JVM),
        // blob id (SMS 0x02), length, bytes 0..14
        byte[] first = band.getLatestWrittenBytes();
        // The low five bits of the control byte are a rolling code kept from earlier transfers, so
        // the test reads it back instead of fixing it.
        int code = first[2] & 0x1F;
        assertArrayEquals(new byte[] {0x2C, 5, (byte) (0x40 | code), 0x02, 40}, Arrays.copyOf(first, 5));
        assertArrayEquals(Arrays.copyOfRange(utf8, 0, 15), Arrays.copyOfRange(first, 5, 20));

        // After the first chunk 40 - 15 = 25 bytes remain, more than 17, so the top bits are "11"
        // (0xC0).
        reply(gatt, notify, 0x2D); // next chunk: "11" (more than 17 left) + the next code (31 wraps to 0), bytes 15..31
        byte[] second = band.getLatestWrittenBytes();
        assertArrayEquals(new byte[] {0x2C, 5, (byte) (0xC0 | (code + 1) % 32)}, Arrays.copyOf(second, 3));
        assertArrayEquals(Arrays.copyOfRange(utf8, 15, 32), Arrays.copyOfRange(second, 3, 20));

        // After the second chunk 25 - 17 = 8 bytes remain, which fit in one chunk, so the top bits
        // are "10" (0x80).
        reply(gatt, notify, 0x2D); // last chunk: "10" + the code after, bytes 32..39, zero padded
        byte[] third = band.getLatestWrittenBytes();
        assertArrayEquals(new byte[] {0x2C, 5, (byte) (0x80 | (code + 2) % 32)}, Arrays.copyOf(third, 3));
        // The 8 payload bytes are zero-padded to the 17 that follow the three header bytes.
        assertArrayEquals(Arrays.copyOf(Arrays.copyOfRange(utf8, 32, 40), 17), Arrays.copyOfRange(third, 3, 20));

        reply(gatt, notify, 0x2D); // done: nothing more is written
        // The last write is still the third chunk, so the final acknowledgement sends nothing new.
        assertArrayEquals(third, band.getLatestWrittenBytes());
        careX.uninit();
    }
}
