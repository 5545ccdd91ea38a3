/*
 * Display fields for one device entry: ConnectionStatus starts as disconnect, ScaleId as -1, and
 * every string except BatteryInfo as empty.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.ConnectionEvent;

public class StDevice_Item extends FitBaseDeviceModel
{
	public StDevice_Item()
	{
		this.ConnectionStatus = ConnectionEvent.disconnect;
	}
	
	public String DeviceName = "", BatteryInfo;
	public int ScaleId = -1;
	public String SyncTime = "";
	public String UsernName = "";
	public ConnectionEvent ConnectionStatus;
}
