/*
 * Device connection snapshot that starts with type none, an empty name, model and serial, rssi -1,
 * unpaired and disconnected; address stays null.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.ConnectionEvent;
import com.melridor.fit.constant.DeviceType;

public class DeviceStatus extends StatusHolder {
    public String deviceName;
    public int rssi;
    public boolean paired;
    public String model;
    public String address;
    public String serial;
    public ConnectionEvent connectionState;

    public DeviceStatus() {
        super();
        status = DeviceType.none;
        deviceName = "";
        rssi = -1;
        model = "";
        serial = "";
        connectionState = ConnectionEvent.disconnect;
    }
}
