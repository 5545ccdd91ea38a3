/*
 * Lists the device kinds, with none first.
 */
package com.melridor.fit.constant;

public enum DeviceType {
    none,
    Scale100,
    Care,
    Fit_Plus,
    BloodPressureMonitor,
    CareX,
    CareOne
}
