package com.melridor.fwupdate.v20151026.dfu;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melridor.fwupdate.v20140707.DfuServiceTest.Broadcasts;
import com.melridor.host.device.DfuTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firmware update of a CareOne band (E15): the zip's init packet goes out before its image. */
@RunWith(RobolectricTestRunner.class)
public class DfuServiceTest {

    @Test
    public void initPacketFollowsTheTypedStartAndPrecedesTheImage() throws Exception {
        File zip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "MelriDor_CAREONE_4.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        out.putNextEntry(new ZipEntry("application.dat"));
        out.write(new byte[] {(byte) 0xff, (byte) 0xff, 0x01, 0x00, (byte) 0xfe, (byte) 0xff});
        out.putNextEntry(new ZipEntry("application.bin"));
        out.write(new byte[] {7, 8, 9});
        out.close();
        DfuTarget target = DfuTarget.putInRange(RuntimeEnvironment.getApplication(), "DfuTarg", "00:11:22:33:44:55");
        Broadcasts broadcasts = new Broadcasts();
        broadcasts.run(DfuService.class, new Intent(RuntimeEnvironment.getApplication(), DfuService.class)
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", "00:11:22:33:44:55")
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", zip.getPath())
                .putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", zip.getPath()));

        assertEquals(Arrays.asList("0100", "0104", "000000000000000003000000", "0200", "ffff0100feff", "0201",
                "03", "070809", "04", "05"), target.written);
        assertEquals(-6, (int) broadcasts.progress.get(broadcasts.progress.size() - 1));
    }
}
