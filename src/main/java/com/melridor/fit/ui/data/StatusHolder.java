/*
 * Holder of a device type that starts at DeviceType.none.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.constant.DeviceType;

public class StatusHolder {
    public DeviceType status;

    public StatusHolder() {
        status = DeviceType.none;
    }
}
