package com.norvefen.protocol.bgm;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Glucose records: as many 6-byte records as the status counts, a 10-bit value, 0xFF = empty. */
public class BgmParserTest {

    @Test
    public void countedRecordsWithTenBitValues() throws Exception {
        byte[] data = {
                24, 3, 1, 8, (byte) (0x80 | 30), 0x58,   // 08:30, 0x258 = 600 mg/dL
                (byte) 0xFF, 0, 0, 0, 0, 0,              // empty
                24, 3, 2, 9, 0, 95,                      // not counted
        };
        BgmRecordSet set = BgmParser.getInstance().parseRecords(new BgmStatus(2), data);

        assertEquals(1, set.getRecords().size());
        BgmRecord r = set.getRecords().get(0);
        assertEquals(Arrays.asList("20240301", "08:30", 600), Arrays.asList(r.getDate(), r.getTime(), r.getValue()));
    }
}
