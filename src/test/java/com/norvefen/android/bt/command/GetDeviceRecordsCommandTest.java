package com.norvefen.android.bt.command;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.listener.RecordingCommandListener;
import com.norvefen.protocol.ium.IumRecord;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F2: the monitor's records reply, byte by byte, reaches the listener as the chosen user's readings. */
@RunWith(RobolectricTestRunner.class)
public class GetDeviceRecordsCommandTest {

    /** header 8, status 16 (zone 0, IUM, model 8), latest 16 (none), 25 slots, trailer ending F7 F8. */
    private static byte[] reply(int... firstSlot) {
        byte[] r = new byte[8 + 16 + 16 + 250 + 8];
        Arrays.fill(r, 24, 290, (byte) 0xFF);
        r[10] = 1;
        r[22] = 8;
        for (int i = 0; i < firstSlot.length; i++) {
            r[40 + i] = (byte) firstSlot[i];
        }
        r[r.length - 2] = (byte) 0xF7;
        r[r.length - 1] = (byte) 0xF8;
        return r;
    }

    private static RecordingCommandListener run(byte[] reply) {
        RecordingCommandListener listener = new RecordingCommandListener();
        BTInfo info = new BTInfo();
        info.setAddress("00:11:22:33:44:55");
        GetDeviceRecordsCommand command = new GetDeviceRecordsCommand();
        command.setDeviceId("1");
        command.setHandler(listener);
        command.setBTInfo(info);
        for (byte b : reply) {
            command.onData(b & 0xFF, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return listener;
    }

    @Test
    public void recordsReplyGivesTheRequestedUsersReadings() {
        RecordingCommandListener listener = run(reply(24, 5, 9, 7, 5, 0, 135, 88, 70, 0));

        assertEquals(List.of("records 00:11:22:33:44:55"), listener.calls);
        assertEquals(1, listener.records.getRecords().size());
        IumRecord r = (IumRecord) listener.records.getRecords().get(0);
        // the status said zone 0; the command asked for user index 1 and the reading is filed under it
        assertEquals(Arrays.asList(1, "20240509", "07:05", 135, 88, 70),
                Arrays.asList(r.getUser(), r.getDate(), r.getTime(), r.getSystolic(), r.getDiastolic(), r.getPulse()));

        assertEquals(List.of("formatError"), run(reply(24, 0, 9, 7, 5, 0, 135, 88, 70, 0)).calls);
    }
}
