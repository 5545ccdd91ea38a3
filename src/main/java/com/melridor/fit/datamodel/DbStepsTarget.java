/*
 * ORMLite-mapped daily step target in tbStepsTarget for one member, keeping both a Date and a date
 * text, and linked to its owning profile.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbStepsTarget")
public class DbStepsTarget extends FitBaseDbModel {
	/**
	 * The database assigns this key on create.
	 */
	@DatabaseField(generatedId = true)
    public int StepsTargetId;
	
	@DatabaseField
    public EditAction isModify;
	
	@DatabaseField
    public long memberID;
	
	@DatabaseField(dataType = DataType.DATE)
    public Date timeStamp;
	
	/**
	 * Free text kept beside timeStamp; nothing here keeps the two in step.
	 */
	@DatabaseField
    public String date;
	
	@DatabaseField
    public int steps;
	
	@DatabaseField
    public String timezone = "+08:00";
	
	@DatabaseField
    public String note1;
    @DatabaseField
    public String note2;
    @DatabaseField
    public String note3;
	
	/**
	 * Stores the profile's id and loads the full profile when this row is read.
	 */
	@DatabaseField(foreign = true, foreignAutoRefresh = true)
    public DbMemberProfile dbMemberProfile;
}
