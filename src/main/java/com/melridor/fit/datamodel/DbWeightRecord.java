/*
 * ORMLite-mapped weight row in tbWeightRecord: weight, comment, source and mood at a time and
 * zone, linked to its owning profile.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbWeightRecord")
public class DbWeightRecord extends FitBaseDbModel{

	/**
	 * The database assigns this key on create.
	 */
	@DatabaseField(generatedId = true)
    public int WeightRecordId;
    
    @DatabaseField
    public EditAction isModify;
    
    @DatabaseField
    public long memberID;
    
    /**
     * Holds the profile's local key next to memberID and the foreign link; each is set separately.
     */
    @DatabaseField
    public long LocalMemberId;
    
    @DatabaseField
    public float weight;
    @DatabaseField
    public String comment = "";
    /**
     * New records count as manual entries with mood okay unless changed.
     */
    @DatabaseField
    public MeasureSource inputSource = MeasureSource.manual;
    @DatabaseField
    public MoodLevel mood = MoodLevel.okay;
    @DatabaseField(dataType = DataType.DATE)
    public Date timestamp;
    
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
