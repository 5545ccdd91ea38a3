/*
 * ORMLite mapping for tbTestActivityRecord with a generated id, member and time fields, step,
 * calorie and distance totals, a modify marker and three notes.
 */
package com.melridor.fit.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "tbTestActivityRecord")
public class TestDbActivityRecord extends FitBaseDbModel {

	/**
	 * generatedId lets the database assign this value, which create fills in.
	 */
	@DatabaseField(generatedId = true) 
	public int ActivityRecordId;
	@DatabaseField 
	public long memberID;
	@DatabaseField(dataType = DataType.DATE) 
	public Date timestamp;
	/**
	 * New rows carry "+08:00" unless set.
	 */
	@DatabaseField 
	public String timezone = "+08:00";
	@DatabaseField 
	public long steps;
	@DatabaseField 
	public long calories;
	@DatabaseField 
	public long distance;
	@DatabaseField public int isModify;
	@DatabaseField public String note1;
	@DatabaseField public String note2;
	@DatabaseField public String note3;
}
