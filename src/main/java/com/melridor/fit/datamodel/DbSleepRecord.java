/*
 * ORMLite-mapped sleep row in tbSleepRecord: one score at a time and zone for a member, linked to
 * its owning profile.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbSleepRecord")
public class DbSleepRecord extends FitBaseDbModel{

	/**
	 * The database assigns this key on create.
	 */
	@DatabaseField(generatedId = true)
    public int SleepRecordId;
	
	@DatabaseField
    public EditAction isModify;
    
    @DatabaseField
    public long memberID;
	
	@DatabaseField(dataType = DataType.DATE)
    public Date timestamp;
	/**
	 * The offset text is kept apart from timestamp and defaults to +08:00.
	 */
	@DatabaseField
    public String timezone ="+08:00";
	
	@DatabaseField
    public int score;
	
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
