/*
 * Plain weight-goal data with a date range, start and target weights and a modify flag; it carries
 * no ORMLite annotations, and isGoalActive starts false.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;

import java.util.Date;

public class WeightGoal extends FitBaseDbModel
{
	public long goalid;
	public long memberID;
	public Date enddate;
	public Date startdate;
	public float startweight;
	public float targetweight;
	public String timezone;
	public float TargetWeightThisWeek ;
	public boolean isGoalActive = false;	
	public EditAction isModify;
	public String note1;
	public String note2;
	public String note3;	
	public long LocalMemberId;
}
