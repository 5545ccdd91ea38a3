package com.melridor.command2;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

/** The CareOne setup frames that pairing (E3), sync (E5), the idle alert screen (E11) and Settings (I1) write. */
public class SetupCommandsTest {

    private static byte[] head(byte[] frame, int n) {
        return Arrays.copyOf(frame, n);
    }

    @Test
    public void wearConfigSendsTheUnitAndFormatsTheCallersSet() {
        CareXSettings sync = new CareXSettings();
        sync.setUnit(2);
        sync.setTimeFormat(2);
        sync.setDateFormat(1);
        assertArrayEquals(new byte[] {3, 17, 2, 2, 2, 2, 1, 1}, head(SetupCommands.setWearConfig(sync), 8));
    }

    @Test
    public void idleAlertSendsWindowIntervalAndDays() {
        IdleAlertData screen = new IdleAlertData();
        screen.setStartHour(9);
        screen.setStartMinute(15);
        screen.setEndHour(17);
        screen.setEndMinute(30);
        screen.setIntervalMinutes(300);
        screen.setEnabled(true);
        assertArrayEquals(new byte[] {3, 32, 9, 15, 17, 30, 0x2C, 0x01, 0x7F, 0},
                head(SetupCommands.setDeviceSettings(screen), 10));
    }

    @Test
    public void clockIsLittleEndianYearWithMondayAsDayZero() {
        Calendar saturday = Calendar.getInstance();
        saturday.set(2015, Calendar.JUNE, 13, 14, 5, 9);
        assertArrayEquals(new byte[] {3, 1, (byte) 0xDF, 0x07, 6, 13, 14, 5, 9, 5, 0},
                head(SetupCommands.setClock(saturday.getTime()), 11));
    }
}
