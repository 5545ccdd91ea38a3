/*
 * Dashboard item tagged scales, carrying weight split into integer and fraction texts, a unit, a
 * difference with its unit, and a placeholder flag.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Scales extends FitBaseDataModel{

	public StDashboard_Item_Scales()
	{
		this.DataType = RecordType.scales;
	}
	
	/**
	 * All texts start empty, so a new item shows blanks until filled.
	 */
	public String KgInt = "";
	public String KgFloat = "";
	public String KgUnit = "";
	public String Diff = "";
	public String DiffUnit = "";
	public boolean FakeRec = false;
	
}
