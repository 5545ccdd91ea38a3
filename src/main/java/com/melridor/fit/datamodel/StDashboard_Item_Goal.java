/*
 * Dashboard item tagged goal, carrying an active flag, weekly goal texts and a progress number.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Goal extends FitBaseDataModel{

	public StDashboard_Item_Goal()
	{
		this.DataType = RecordType.goal;
	}
	
	public boolean goalActive = false;
	public String goalThisWeek = "";
	public String goalAlready = "";
	public String goalSurplus = "";
	/**
	 * Progress starts at 0 and the goal starts inactive with empty texts.
	 */
	public int goalProgress = 0;
}
