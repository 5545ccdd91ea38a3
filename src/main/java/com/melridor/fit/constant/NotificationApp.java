/*
 * Notification sources: apps, phone on and off, SMS, and a Default value.
 */
package com.melridor.fit.constant;

public enum NotificationApp {
    gmail,
    hangout,
    calendar,
    calendar2,
    facebook,
    line,
    whatsapp,
    qq,
    WeChat,
    phoneON,
    phoneOff,
    SMS,            // 簡訊
    Default
}
