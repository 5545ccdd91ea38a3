package com.melridor.fwupdate.v20140707;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.DfuTarget;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Firmware update of a Care band (E15): the .hex goes out with the legacy DFU procedure. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {
    static final String MAC = "00:11:22:33:44:55";

    /** The progress and error broadcasts that the activity would hear. */
    public static class Broadcasts {
        public final List<Integer> progress = new ArrayList<>(), errors = new ArrayList<>();

        public Broadcasts() {
            IntentFilter filter = new IntentFilter("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
            filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
            LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getAction().endsWith("PROGRESS")) {
                        progress.add(intent.getIntExtra(DfuService.EXTRA_PROGRESS, 0));
                    } else {
                        errors.add(intent.getIntExtra(DfuService.EXTRA_ERROR_MESSAGE, 0));
                    }
                }
            }, filter);
        }

        /** Starts the service as the activity does and plays the main looper until it reports the end. */
        public void run(Class<? extends Service> service, Intent intent) throws InterruptedException {
            ServiceController<? extends Service> controller = Robolectric.buildService(service, intent).create().startCommand(0, 1);
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && !progress.contains(-6) && errors.isEmpty(); Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            controller.destroy();
        }
    }

    private static Intent start(String address, String path) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, DfuService.class)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", "MelriDor_CARE")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", address)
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
        DfuTarget target = DfuTarget.putInRange(RuntimeEnvironment.getApplication(), "MTK", MAC);
        Broadcasts broadcasts = new Broadcasts();
        broadcasts.run(DfuService.class, start(MAC, hex.getPath()));

        assertEquals(Arrays.asList("0100", "01", "19000000", "03", "000102030405060708090a0b0c0d0e0f10111213",
                "1415161718", "04", "05"), target.written);
        assertEquals(Arrays.asList(-1, -2, 80, 100, -4, -5, -6), broadcasts.progress);
    }

    @Test
    public void bandWithoutDfuServiceGivesServiceNotFound() throws Exception {
        File hex = new File(RuntimeEnvironment.getApplication().getFilesDir(), "care.hex");
        FileWriter out = new FileWriter(hex);
        out.write(":0100000000FF\n:00000001FF\n");
        out.close();
        CareOneBand band = CareOneBand.putInRange(RuntimeEnvironment.getApplication());
        Broadcasts broadcasts = new Broadcasts();
        broadcasts.run(DfuService.class, start(CareOneBand.ADDRESS, hex.getPath()));

        assertEquals(Collections.singletonList(4102), broadcasts.errors);
        assertTrue(band.heard.isEmpty());
        BluetoothGatt gatt = shadowOf(((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(CareOneBand.ADDRESS)).getBluetoothGatts().get(0);
        assertTrue(shadowOf(gatt).isClosed());
    }
}
