/*
 * Dashboard item tagged mood, carrying a mood level and a flag for a placeholder record.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.RecordType;

public class StDashboard_Item_Mood extends FitBaseDataModel{

	public StDashboard_Item_Mood()
	{
		this.DataType = RecordType.mood;
	}
	
	/**
	 * Starts at okay, with FakeRec false.
	 */
	public MoodLevel Mood = MoodLevel.okay;
	public boolean FakeRec = false;
	
}
