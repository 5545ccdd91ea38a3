// Part of the host: Android's MessageQueue waits for its next message in a native poll that a thread's interrupt does
// not end, so a HandlerThread that the app interrupts (BleManager and BleController do, as they let go of a band) idles
// on. Robolectric's queue waits in Object.wait and sets the interrupt again after each wake, so such a thread would spin
// on the CPU for the rest of the run; this shadow clears the interrupt before each wait, as the native poll ignores it.
package com.melridor.host;

import android.os.MessageQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedMessageQueue;

@Implements(value = MessageQueue.class, isInAndroidSdk = false)
public class ShadowPollingMessageQueue extends ShadowPausedMessageQueue {

    @Implementation
    @Override
    protected void nativePollOnce(long ptr, int timeoutMillis) {
        Thread.interrupted();
        super.nativePollOnce(ptr, timeoutMillis);
    }
}
