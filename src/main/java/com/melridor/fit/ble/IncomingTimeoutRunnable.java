/*
 * Runs on the incoming-event thread when a sent message or chunk gets no acknowledgement within
 * one second. If the link is down it clears the queue. Otherwise it resends the current piece up
 * to five times: the first or next chunk depending on offset, or the whole message. After that it
 * drops the head message and starts the next through startIncomingIndication().
 */
package com.melridor.fit.ble;

import com.melridor.fit.service.NotificationListener;

class IncomingTimeoutRunnable implements Runnable {
    final BleManager manager;

    IncomingTimeoutRunnable(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.log(false, "Miss!! mIncomingEventTimeoutRunnable : " + String.valueOf(this.manager.missCount));
        if (this.manager.isConnected() == false) {
            this.manager.clearQueue();
            return;
        }
        if (this.manager.missCount < 5) {
            this.manager.missCount++;
            if (this.manager.deviceName.equals("MelriDor_CAREX") == true &&
                    NotificationListener.isUnicodeSupported()) {
                if (this.manager.offset == 0) {
                    this.manager.sendIncomingFirstChunk();
                } else {
                    this.manager.sendIncomingNextChunk();
                }
            } else {
                this.manager.startIncomingIndication();
            }
        } else {
            if (this.manager.incomingQueue.size() != 0) {
                this.manager.incomingQueue.remove(0);
            }
            if (this.manager.incomingQueue.size() != 0) {
                this.manager.startIncomingIndication();
            }
        }
    }
}
