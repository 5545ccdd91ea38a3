package com.melridor.command2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The CareOne frames that the band sync (E5) sends and the name reply it reads. */
public class CareOneCommandsTest {

    @Test
    public void historyRequestsAreTwentyByteFramesWithTheirPayload() {
        byte[] sport = HistoryCommands.syncSportHistory();
        assertEquals(20, sport.length);
        assertArrayEquals(new byte[] {5, 1, 1, 1, 1, 1, 1, 1, 0}, java.util.Arrays.copyOf(sport, 9));
        assertArrayEquals(new byte[] {5, 2, 1, 0}, java.util.Arrays.copyOf(HistoryCommands.syncSleepHistory(), 4));
    }

    @Test
    public void deviceNameReplyIsLengthPrefixedUtf8() {
        byte[] name = "Care One ü".getBytes(StandardCharsets.UTF_8);
        byte[] reply = new byte[20];
        reply[0] = (byte) 0xaa;
        reply[1] = 12;
        reply[2] = (byte) name.length;
        System.arraycopy(name, 0, reply, 3, name.length);
        assertEquals("Care One ü", DeviceNameCommands.parseDeviceName(reply));
    }
}
