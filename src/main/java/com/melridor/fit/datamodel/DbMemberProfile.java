/*
 * ORMLite-mapped member profile in tbMemberProfile, the parent of the activity, sleep, weight,
 * device and steps-target rows. Those child types point back through their foreign dbMemberProfile
 * field, and the ForeignCollection fields here expose them from the profile side.
 * DashboardItemOrder and WeightGoal are stored as Java-serialized bytes rather than columns.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.constant.Visibility;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;

@DatabaseTable(tableName = "tbMemberProfile")
public class DbMemberProfile extends FitBaseDbModel {
	/**
	 * Local key generated by the database on create; memberID below is a separate stored value.
	 */
	@DatabaseField(generatedId = true)
    public long LocalMemberId;
	
	/**
	 * Enum columns hold constant names by ORMLite's default, so renaming a constant breaks reading
	 * stored profiles.
	 */
	@DatabaseField
    public EditAction isModify;
	
    @DatabaseField
    public long memberID;
    
    @DatabaseField
    public String name;
    
    @DatabaseField
    public UserGender gender;
    
    @DatabaseField
    public int footlength;
    
    @DatabaseField
    public Date birthday;
    
    @DatabaseField
    public float height;
    
    @DatabaseField
    public float weight;
    
    @DatabaseField
    public boolean isPregnant;
    
    @DatabaseField
    public float weightBeforePregnant;
    
    @DatabaseField
    public Date childBirthday;
    
    /**
     * ORMLite fills this with the activity rows whose dbMemberProfile refers to this profile; the
     * collections below work the same way.
     */
    @ForeignCollectionField
	public ForeignCollection<DbActivityRecord> ActivityRecord;
    @ForeignCollectionField
	public ForeignCollection<DbSleepRecord> SleepRecord;
    @ForeignCollectionField
	public ForeignCollection<DbWeightRecord> WeightRecord;
    @ForeignCollectionField
	public ForeignCollection<DbDeviceInfo> DeviceInfo;
    @ForeignCollectionField
	public ForeignCollection<DbStepsTarget> StepsTarget;
    
    @DatabaseField
    public Date lastSyncTime;
    @DatabaseField
    public String note1;
    @DatabaseField
    public String note2;
    @DatabaseField
    public String note3;
    
    @DatabaseField
    public String IconUrl = "";
    
    /**
     * New profiles start with Visibility.publish.
     */
    @DatabaseField
    public Visibility Privacy = Visibility.publish;
    
    /**
     * NOT NULL column; -1 is the starting value until another is set.
     */
    @DatabaseField(canBeNull = false)
    public int Scale100Id = -1;
    
    /**
     * The whole list is serialized into one column, so every element must be Serializable.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<FitBaseDataModel> DashboardItemOrder;
    
    /**
     * Each profile starts with its own new WeightGoal, which must be Serializable to be stored
     * this way.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public WeightGoal WeightGoal = new WeightGoal();
}
