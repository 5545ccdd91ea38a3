/*
 * Dashboard item tagged date, carrying the shown date and whether left and right arrows are on.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

import java.util.Date;

public class StDashboard_Item_Date extends FitBaseDataModel{

	public StDashboard_Item_Date()
	{
		this.DataType = RecordType.date;
	}
	
	/**
	 * Defaults to the moment the item is created; both arrows start off.
	 */
	public Date Title = new Date();
    public boolean Arrow_left = false;
    public boolean Arrow_right = false;
}
