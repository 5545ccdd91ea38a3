/*
 * Dashboard item tagged BMI, carrying the BMI value as display text.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Bmi extends FitBaseDataModel{

	public StDashboard_Item_Bmi()
	{
		this.DataType = RecordType.BMI;
	}
	
    public String BMI = "";
}
