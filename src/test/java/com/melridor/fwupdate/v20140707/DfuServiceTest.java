package com.melridor.fwupdate.v20140707;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firmware update of a Care band (E15): the .hex goes out with the legacy DFU procedure. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {

    private static Intent start(String path) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, DfuService.class)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", "MelriDor_CARE")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", DfuPeer.MAC)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", path);
    }

    @Test
    public void hexImageGoesOutAfterTheStartPacketsWithProgress() throws Exception {
        // 25 bytes 00..18 in two data records behind an extended address record, then end of file
        File hex = new File(RuntimeEnvironment.getApplication().getFilesDir(), "care.hex");
        FileWriter out = new FileWriter(hex);
        out.write(":020000040001F9\n:10000000000102030405060708090A0B0C0D0E0F78\n"
                + ":09001000101112131415161718A4\n:00000001FF\n");
        out.close();
        DfuPeer peer = new DfuPeer(true);
        peer.run(DfuService.class, start(hex.getPath()));

        assertEquals(Arrays.asList("0100", "01", "19000000", "03", "000102030405060708090a0b0c0d0e0f10111213",
                "1415161718", "04", "05"), peer.written);
        assertEquals(Arrays.asList(-1, -2, 80, 100, -4, -5, -6), peer.progress);
    }

    @Test
    public void bandWithoutDfuServiceGivesServiceNotFound() throws Exception {
        File hex = new File(RuntimeEnvironment.getApplication().getFilesDir(), "care.hex");
        FileWriter out = new FileWriter(hex);
        out.write(":0100000000FF\n:00000001FF\n");
        out.close();
        DfuPeer peer = new DfuPeer(false);
        peer.run(DfuService.class, start(hex.getPath()));

        assertEquals(Collections.singletonList(4102), peer.errors);
        assertTrue(peer.written.isEmpty());
        BluetoothGatt gatt = shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(DfuPeer.MAC)).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
    }
}
