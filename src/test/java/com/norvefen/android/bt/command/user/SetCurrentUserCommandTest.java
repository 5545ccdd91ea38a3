package com.norvefen.android.bt.command.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.listener.RecordingCommandListener;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F1/F2: switching the monitor's user sends "BT:9", "BT:U<n>" and succeeds only on the matching ack. */
@RunWith(RobolectricTestRunner.class)
public class SetCurrentUserCommandTest {

    private static List<String> ack(int... bytes) {
        RecordingCommandListener listener = new RecordingCommandListener();
        SetCurrentUserCommand command = new SetCurrentUserCommand(2);
        command.setHandler(listener);
        command.setBTInfo(new BTInfo());
        assertEquals("BT:9", new String(command.getPackets().get(0).getData()));
        assertEquals("BT:U2", new String(command.getPackets().get(1).getData()));
        for (int b : bytes) {
            command.onData(b, null);
        }
        command.finish();
        shadowOf(Looper.getMainLooper()).idle();
        return listener.calls;
    }

    @Test
    public void ackWithTheRequestedUserSucceedsOtherwiseFails() {
        assertEquals(List.of("userSet 2"), ack(0x42, 0x66, 2));
        assertEquals(List.of("userSetFailed 2"), ack(0x66, 1));
        assertEquals(List.of("userSetFailed 2"), ack());
    }
}
