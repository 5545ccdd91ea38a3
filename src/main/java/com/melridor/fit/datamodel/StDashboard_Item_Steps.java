/*
 * A dashboard item holding a step count, tagged with RecordType.steps by its constructor.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Steps extends FitBaseDataModel
{
	public StDashboard_Item_Steps()
	{			
		this.DataType = RecordType.steps;			
	}
	
	public int step_count;
	
}
