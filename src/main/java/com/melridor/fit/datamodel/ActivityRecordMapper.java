/*
 * Turns one raw ORMLite result row into a DbActivityRecord by building a column-name to value map
 * and passing it to FitUtils.mapToActivityRecordDb.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.FitUtils;
import com.j256.ormlite.dao.RawRowMapper;

import java.util.HashMap;

class ActivityRecordMapper implements RawRowMapper 
{
	ActivityRecordMapper(OrmDatabaseHelper helper) 
	{ 
		this.helper = helper; 
	}

	public Object mapRow(String[] colNames, String[] cols) 
	{
		return toActivityRecord(colNames, cols);
	}

	public DbActivityRecord toActivityRecord(String[] columnNames, String[] values) 
	{
		HashMap<String, String> nameValueMapping = new HashMap<String, String>();
		// Names and values are paired by index, so values needs at least as many entries as
		// columnNames; a repeated column name keeps the later value.
		for (int currentValueNumber = 0; currentValueNumber < columnNames.length; currentValueNumber++) 
		{
			nameValueMapping.put(columnNames[currentValueNumber], values[currentValueNumber]);
		}
		return FitUtils.mapToActivityRecordDb(nameValueMapping);
	}

	final OrmDatabaseHelper helper;
}
