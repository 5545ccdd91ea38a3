/*
 * Pending action values: none, adding a device, or syncing data.
 */
package com.melridor.fit.constant;

public enum PendingAction {
    none,
    addDevice,
    syncData
}
