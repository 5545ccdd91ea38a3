package com.norvefen.protocol.ium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norvefen.protocol.ProtocolException;

import java.util.Arrays;

import org.junit.Test;

/** Blood pressure records: 10-byte slots, empty slots skipped, bad slots refused. */
public class IumParserTest {

    @Test
    public void slotsBecomeReadingsOfTheStatusUser() throws Exception {
        byte[] data = new byte[30];
        Arrays.fill(data, (byte) 0xFF);
        byte[] first = {24, 5, 9, 7, 5, 0x01, 0x04, (byte) 150, 72, 1};
        byte[] second = {24, 12, 31, 23, 59, 0, 118, 76, 64, 0};
        System.arraycopy(first, 0, data, 0, 10);
        System.arraycopy(second, 0, data, 20, 10);

        IumRecordSet set = IumParser.getInstance().parseRecords(new IumStatus(2), data);

        assertEquals(2, set.getRecords().size());
        IumRecord r = set.getRecords().get(0);
        assertEquals(Arrays.asList(2, "20240509", "07:05", 260, 150, 72, 1),
                Arrays.asList(r.getUser(), r.getDate(), r.getTime(), r.getSystolic(), r.getDiastolic(), r.getPulse(), r.getIrregularHeartbeat()));
        r = set.getRecords().get(1);
        assertEquals(Arrays.asList("20241231", "23:59", 118, 76, 64, 0),
                Arrays.asList(r.getDate(), r.getTime(), r.getSystolic(), r.getDiastolic(), r.getPulse(), r.getIrregularHeartbeat()));
    }

    @Test
    public void partialOrBadSlotsAreProtocolErrors() {
        byte[] badMonth = {24, 13, 9, 7, 5, 0, 120, 80, 70, 0};
        for (byte[] bad : new byte[][] {new byte[15], badMonth}) {
            try {
                IumParser.getInstance().parseRecords(new IumStatus(0), bad);
                fail("accepted bad record data");
            } catch (ProtocolException expected) {
            }
        }
    }
}
