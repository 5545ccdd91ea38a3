/*
 * Dashboard item tagged distances, carrying one float distance value.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Distances extends FitBaseDataModel{

	public StDashboard_Item_Distances()
	{
		this.DataType = RecordType.distances;
	}
	
    public float diatances;
}
