/*
 * Reschedules NotificationListener's shared pollTask on its static handler for 6000 ms from now;
 * removing pending copies first leaves a single queued run.
 */
package com.melridor.fit.service;

class DelayedRepostRunnable implements Runnable {
    final NotificationListener listener;

    DelayedRepostRunnable(NotificationListener listener) {
        this.listener = listener;
    }

    public void run() {
        NotificationListener.handler.removeCallbacks(NotificationListener.pollTask);
        NotificationListener.handler.postDelayed(NotificationListener.pollTask, 6000L);
    }
}
