/*
 * Link stages that updateNotification turns into notification text.
 */
package com.melridor.fit.api.ble;

public enum ConnectionState {
    Connected,
    Disconnected,
    Get_Service,
    Pairing
}
