/*
 * Runs on the event thread when the 1 s timeout armed by processNextIncomingEvent fires. While
 * connected it rewrites the same head up to five times, then drops it and moves to the next; when
 * not connected the queue is cleared.
 */
package com.melridor.fit.api.ble;

class IncomingEventTimeoutRunnable implements Runnable {
    public IncomingEventTimeoutRunnable() {
    }

    public void run() {
        BleController.log(false, "Miss!! mIncomingEventTimeoutRunnable : " + String.valueOf(BleController.incomingEventMissCount));
        if (BleController.isConnectionReady()) {
            if (BleController.incomingEventMissCount < 5) {
                BleController.incomingEventMissCount++;
                BleController.processNextIncomingEvent();
            } else {
                // The miss count is not reset here, so later heads are dropped after one timeout
                // each until a new event arrives.
                if (BleController.incomingEvents.size() != 0) {
                    BleController.incomingEvents.remove(0);
                }
                if (BleController.incomingEvents.size() != 0) {
                    BleController.processNextIncomingEvent();
                }
            }
        } else {
            BleController.clearIncomingEvents();
        }
    }
}
