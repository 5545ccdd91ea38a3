package com.melridor.fit.ble;

/** BLE connection state */
public enum ConnectionState {
	/**
	 * The callback sets Get_Service after connecting and Pairing once notifications are enabled.
	 */
	Connected,
	Disconnected,
	Get_Service,
	Pairing
}
