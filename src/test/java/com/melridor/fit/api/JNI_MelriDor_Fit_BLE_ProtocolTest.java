package com.melridor.fit.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The S100 request bytes built by the native library (layout at the top of MelriDorFitBLEProtocol-jni.c).
 * Robolectric, like the scale jobs: a JVM binds the library to the first class loader that loads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JNI_MelriDor_Fit_BLE_ProtocolTest {

    private static int id(byte[] command) {
        return command[2] & 0xff;
    }

    private static int next(int id) {
        return id == 255 ? 1 : id + 1;
    }

    private static void assertCommand(String name, int id, byte[] payload, byte[] command) {
        byte[] header = {(byte) name.charAt(0), (byte) name.charAt(1), (byte) id, (byte) payload.length};
        assertArrayEquals(header, Arrays.copyOf(command, 4));
        assertArrayEquals(payload, Arrays.copyOfRange(command, 4, command.length));
    }

    @Test
    public void eachBuilderWritesItsLayoutWithTheNextCommandId() {
        int id = id(JNI_MelriDor_Fit_BLE_Protocol.getBreakBLECommand());
        assertCommand("DM", id = next(id), new byte[0], JNI_MelriDor_Fit_BLE_Protocol.getDeviceModelBLECommand());
        assertCommand("CU", id = next(id), new byte[] {3}, JNI_MelriDor_Fit_BLE_Protocol.clearUserRecordBLECommand(3));
        // seconds since 1970, low 32 bits, little-endian
        assertCommand("TM", id = next(id), new byte[] {0x78, 0x56, 0x34, 0x12},
                JNI_MelriDor_Fit_BLE_Protocol.setUTCTimeBLECommand(0x912345678L));
        // user 2, age 31, flags: arg4 1 -> bit 3, arg5 0 -> bit 2, sex 3 -> bits 1..0; height "1760"
        assertCommand("SS", id = next(id), new byte[] {2, 31, 0x0b, '1', '7', '6', '0'},
                JNI_MelriDor_Fit_BLE_Protocol.setSettingBLECommand(2, 31, 3, 1, 0, new byte[] {'1', '7', '6', '0'}));
        assertCommand("GS", id = next(id), new byte[] {4}, JNI_MelriDor_Fit_BLE_Protocol.getSettingBLECommand(4));
        // record number, little-endian 16 bits
        assertCommand("UR", id = next(id), new byte[] {1, 0x2c, 0x01},
                JNI_MelriDor_Fit_BLE_Protocol.getUserRecordBLECommand(1, 300));
        assertCommand("LB", next(id), "Super".getBytes(), JNI_MelriDor_Fit_BLE_Protocol.getLoopbackBLECommand("Super".getBytes()));
    }

    @Test
    public void loopbackOfSixteenBytesFillsOneWriteAndLongerDataIsCut() {
        byte[] command = JNI_MelriDor_Fit_BLE_Protocol.getLoopbackBLECommand("0123456789abcdefXY".getBytes());
        assertEquals(20, command.length);
        assertCommand("LB", id(command), "0123456789abcdef".getBytes(), command);
    }

    @Test
    public void resendRepeatsTheLastCommandWithTheNextIdAndTheIdWrapsToOne() {
        byte[] sent = JNI_MelriDor_Fit_BLE_Protocol.getUserRecordBLECommand(2, 7);
        byte[] resent = JNI_MelriDor_Fit_BLE_Protocol.increaseCurrentBLECmdID();
        assertEquals(next(id(sent)), id(resent));
        sent[2] = resent[2];
        assertArrayEquals(sent, resent);
        assertEquals(next(id(resent)), id(JNI_MelriDor_Fit_BLE_Protocol.increaseCurrentBLECmdID()));
        // the next new command takes the id after the resend
        byte[] model = JNI_MelriDor_Fit_BLE_Protocol.getDeviceModelBLECommand();
        assertEquals(next(next(id(resent))), id(model));

        int id = id(model);
        while (id != 255) {
            id = id(JNI_MelriDor_Fit_BLE_Protocol.increaseCurrentBLECmdID());
        }
        assertEquals(1, id(JNI_MelriDor_Fit_BLE_Protocol.increaseCurrentBLECmdID()));
    }
}
