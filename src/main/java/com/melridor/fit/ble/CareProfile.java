/*
 * Holds one shared BleManager built at class load from positional strings, a null key and the
 * number 1, so the argument order must match the constructor.
 */
package com.melridor.fit.ble;

public class CareProfile {
	private static final String emptyKey = null;
	public static BleManager profile = new BleManager("MelriDor_CARE",
			"00001579-2d2e-4546-494c-52554f594f47",
			"1578",
			"1579",
			"1580",
			"Action_Care_Device_Disconnected",
			"Action_Care_Services_failed",
			"Action_Care_DATA_Available",
			"Action_Care_Battery_DATA",
			emptyKey,
			1,
			"Care");
}
