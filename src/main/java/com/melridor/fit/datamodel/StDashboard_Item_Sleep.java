/*
 * Dashboard item tagged sleep, carrying total sleep as hours and minutes, a score list and a list
 * of points.
 */
package com.melridor.fit.datamodel;

import android.graphics.Point;

import com.melridor.fit.constant.RecordType;

import java.util.ArrayList;

public class StDashboard_Item_Sleep extends FitBaseDataModel{

	public StDashboard_Item_Sleep()
	{
		this.DataType = RecordType.sleep;
	}
	
	public int totalsleeptime_hour;
	public int totalsleeptime_minute;
	/**
	 * Score and bedraw start null, so callers must assign lists before adding to them.
	 */
	public ArrayList<Integer> Score;
    public ArrayList<Point> bedraw;    
}
