/*
 * Dashboard item tagged calories, carrying an integer calorie count.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Calories extends FitBaseDataModel{

	public StDashboard_Item_Calories()
	{
		this.DataType = RecordType.calories;
	}
	
    public int kacl;
}
