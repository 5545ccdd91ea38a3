/*
 * Setting items from user information through handedness, with none first.
 */
package com.melridor.fit.constant;

public enum SettingItem {
    none,
    UserInformation,
    Alarm,
    IdleAlert,
    TargetSteps,
    SystemUnit,
    TimeFormat,
    AutoLightUp,
    BleDisconnectionAlarm,
    ANTPlus,
    Handedness
}
