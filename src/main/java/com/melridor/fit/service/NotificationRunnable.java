/*
 * When run, reads NotificationListener's static currentSource, messageBody and lastPackageName and
 * sends the byte-encoded body.
 */
package com.melridor.fit.service;

class NotificationRunnable implements Runnable {

    public void run() {
        NotificationListener.sendNotification(NotificationListener.currentSource, NotificationListener.toNotificationBytes(NotificationListener.messageBody), NotificationListener.lastPackageName);
    }
}
