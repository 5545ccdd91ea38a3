package com.melridor.fwupdate.v20151026.dfu;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Firmware update of the CareOne band: the same legacy DFU procedure, connection and broadcasts as
 * com.melridor.fwupdate.v20140707.DfuService (see there), with the image type in the start packet and an init packet.
 * Extras read: EXTRA_DEVICE_ADDRESS, EXTRA_FILE_PATH (a .zip holding the application as .bin or .hex) and
 * EXTRA_INIT_FILE_PATH (a .zip holding the init packet as .dat; the activity passes the same file).
 *
 * Bytes sent and expected where they differ (C = control point, P = packet, little-endian sizes):
 *   C <- 01 04, P <- soft device, bootloader and application sizes (3 x uint32: 0, 0, size)   C -> 10 01 01
 *   C <- 02 00, P <- the init packet, 20 bytes a write, C <- 02 01                            C -> 10 02 01
 * then receive the image (03), validate (04), activate and reset (05) as in the older service.
 */
public class DfuService extends com.melridor.fwupdate.v20140707.DfuService {
    private byte[] init;

    @Override
    protected void load(Intent intent) throws IOException, DfuException {
        image = read(intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH"), false);
        init = read(intent.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH"), true);
    }

    @Override
    protected void start() throws DfuException {
        command(0x01, 0x04);
        write(packet, littleEndian(0, 0, image.length));
        expect(0x01);
        command(0x02, 0x00);
        upload(init, false);
        command(0x02, 0x01);
        expect(0x02);
    }

    /** The first application (.bin, or .hex converted) or init packet (.dat) entry of the zip. */
    private static byte[] read(String zipPath, boolean initPacket) throws IOException, DfuException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (!initPacket && name.endsWith(".hex")) {
                    return parseHex(zip);
                }
                if (name.endsWith(initPacket ? ".dat" : ".bin")) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = zip.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    return out.toByteArray();
                }
            }
        } finally {
            zip.close();
        }
        throw new DfuException(ERROR_FILE_INVALID);
    }
}
