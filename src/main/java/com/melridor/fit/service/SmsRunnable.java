/*
 * Forwards an SMS text as NotificationApp.SMS in two forms: byte-encoded through
 * toNotificationBytes, skipped for empty text, and as Unicode, which is always sent.
 */
package com.melridor.fit.service;

import com.melridor.fit.constant.NotificationApp;

class SmsRunnable implements Runnable
{
    final IncomingSms sms;
    private final String text;

    SmsRunnable(IncomingSms sms, String text) {
        this.sms = sms;
        this.text = text;
    }

    public void run() {
        if (text.length() > 0) {
            NotificationListener.sendNotification(NotificationApp.SMS, NotificationListener.toNotificationBytes(text), "Notification_SMS");
        }

        NotificationListener.sendNotificationUnicode(NotificationApp.SMS, text, "Notification_SMS");
    }
}
