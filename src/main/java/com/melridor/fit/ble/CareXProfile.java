/*
 * Builds the same shape of shared BleManager as CareProfile, but with its own strings and the
 * number 4. The field is public and not final, so any class may replace it.
 */
package com.melridor.fit.ble;

public class CareXProfile {
    private static final String emptyKey = null;
    public static BleManager profile = new BleManager("MelriDor_CAREX",
            "00001A79-2d2e-4546-494c-52554f594f47",
            "1a78",
            "1a79",
            "1a80",
            "Action_Care_X_Device_Disconnected",
            "Action_Care_X_Services_failed",
            "Action_Care_X_DATA_Available",
            "Action_Care_X_Battery_DATA",
            emptyKey,
            4,
            "Care X");
}
