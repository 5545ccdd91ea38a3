/*
 * Lists the steps of a device procedure, ending in fail or success.
 */
package com.melridor.fit.constant;

public enum DeviceStep {
    none,
    scanBLE,
    eeprom,
    setUserSetting,
    checkUserSetting,
    clean,
    resetDefault,
    fail,
    success
}
