package com.norvefen.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norvefen.protocol.bgm.BgmStatus;
import com.norvefen.protocol.ium.IumStatus;

import org.junit.Test;

/** The 16 status bytes of a records reply (bytes 8..23) decide the parser and the user zone. */
public class StatusParserTest {

    private static byte[] status(int kindAndZone, int count) {
        byte[] s = new byte[16];
        s[0] = (byte) kindAndZone;
        s[1] = (byte) (count >> 8);
        s[2] = (byte) count;
        return s;
    }

    @Test
    public void statusGivesKindZoneAndCountAndRejectsBadBytes() throws Exception {
        assertEquals(1, StatusParser.getDeviceType(0x20));
        assertEquals(2, StatusParser.getDeviceType(0x01));
        assertEquals(2, ((IumStatus) StatusParser.getInstance().parse(status(0x20, 3))).getUserZone());
        assertEquals(300, ((BgmStatus) StatusParser.getInstance().parse(status(0x01, 300))).getRecordCount());

        for (byte[] bad : new byte[][] {new byte[15], status(0x30, 0), status(0x05, 0)}) {
            try {
                StatusParser.getInstance().parse(bad);
                fail("accepted a bad status");
            } catch (ProtocolException e) {
                assertTrue(e.getMessage().length() > 0);
            }
        }
    }
}
