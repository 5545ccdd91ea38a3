/*
 * Feeds ActivityParser one day's sport packets, a header, the day total and two packets of items,
 * then checks the records buildSportRecords returns. The helpers build the raw bytes: packet
 * frames a payload, item packs one 5-byte sport item, concat joins items, and at gives the
 * expected local times on the packets' date.
 */
package com.melridor.command2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.melridor.fit.model.ActivityEntry;

/** The CareOne sport packets the band sync (E5) turns into activity rows: the day total ends the items read. */
@RunWith(RobolectricTestRunner.class)
public class ActivityParserTest {

    /** [8, kind, packet number, length, payload...] padded to 20 bytes. */
    private static byte[] packet(int kind, int number, int... payload) {
        // Four header bytes leave 16 for the payload, so three 5-byte items fit; a longer payload
        // would throw.
        byte[] p = new byte[20];
        p[0] = 8;
        p[1] = (byte) kind;
        p[2] = (byte) number;
        p[3] = (byte) payload.length;
        for (int i = 0; i < payload.length; i++) p[4 + i] = (byte) payload[i];
        return p;
    }

    /** One 5-byte sport item: mode 2 bits, steps 12, active minutes 4, calories 10, distance 12. */
    private static int[] item(int steps, int active, int calories, int distance) {
        // Bits 0-1 (mode) stay zero; steps 100 becomes 100 << 2 = 400.
        long bits = (steps & 0xFFFL) << 2 | (active & 0xFL) << 14 | (calories & 0x3FFL) << 18 | (distance & 0xFFFL) << 28;
        // Low byte first; the fifth byte holds distance's top bits.
        return new int[] {(int) (bits & 255), (int) (bits >> 8 & 255), (int) (bits >> 16 & 255), (int) (bits >> 24 & 255), (int) (bits >> 32 & 255)};
    }

    private static int[] concat(int[]... parts) {
        int n = 0;
        for (int[] p : parts) n += p.length;
        int[] all = new int[n];
        // n is reused as the write offset.
        n = 0;
        for (int[] p : parts) { System.arraycopy(p, 0, all, n, p.length); n += p.length; }
        return all;
    }

    private static Date at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2015, Calendar.JUNE, 13, hour, minute, 0);
        // Calendar.getInstance keeps the current milliseconds, which would break the timestamp
        // equality checks.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void sportItemsBecomeRecordsAtTheEndOfTheirIntervalUntilTheDayTotal() {
        // 2015-06-13, 15 minutes per item, 4 items, 4 packets; day total 250 steps
        ActivityParser.receiveSportPacket(packet(3, 1, 0xDF, 0x07, 6, 13, 0, 0, 15, 4, 4));
        ActivityParser.receiveSportPacket(packet(3, 2, 250, 0, 0, 0));
        ActivityParser.receiveSportPacket(packet(3, 3, concat(item(100, 7, 40, 80), item(0, 0, 0, 0), item(150, 9, 60, 120))));
        ActivityParser.receiveSportPacket(packet(3, 4, concat(item(999, 1, 1, 1), item(0, 0, 0, 0), item(0, 0, 0, 0))));

        ArrayList<ActivityEntry> records = ActivityParser.buildSportRecords();
        // 100 + 150 reaches the day total of 250, so the 999-step item is never read; the all-zero
        // item yields no record.
        assertEquals(2, records.size());
        assertEquals(at(0, 15), records.get(0).getTimestamp());
        assertEquals(100, records.get(0).getSteps());
        assertEquals(40, records.get(0).getCalories());
        assertEquals(80, records.get(0).getDistance());
        // The third item ends at (2 + 1) * 15 = 45 minutes.
        assertEquals(at(0, 45), records.get(1).getTimestamp());
        assertEquals(150, records.get(1).getSteps());
        assertEquals(120, records.get(1).getDistance());
    }
}
