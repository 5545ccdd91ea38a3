/*
 * ORMLite-mapped activity row in tbActivityRecord: distance, calories and steps at a time and zone
 * for one member, linked to its owning profile.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbActivityRecord")
public class DbActivityRecord extends FitBaseDbModel{

	/**
	 * The database assigns this key when the row is created, so new objects leave it at 0.
	 */
	@DatabaseField(generatedId = true)
    public int ActivityRecordId;
    
    @DatabaseField
    public EditAction isModify;
    
    @DatabaseField
    public long memberID;
    
    @DatabaseField
    public long distance;
    @DatabaseField
    public long calories;
    @DatabaseField
    public long steps;
    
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
     * Only the profile's id is stored in this column; foreignAutoRefresh loads the full profile
     * whenever this row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public DbMemberProfile dbMemberProfile;
}
