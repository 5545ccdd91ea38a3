/*
 * Inserts sleep records for members already stored, linking each to the first matching
 * DbMemberProfile and skipping any record whose memberID and timestamp already match a row. A
 * record for an unknown member is not stored; a short toast naming its memberID is shown instead.
 * call() runs insertSleepRecords() and returns null.
 */
package com.melridor.fit.datamodel;

import android.widget.Toast;

import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

class SleepRecordInsertTask implements Callable 
{

	SleepRecordInsertTask(OrmDatabaseHelper helper, ArrayList dbSleepRecords, EditAction flag)
	{
		this.helper = helper;
		this.records = dbSleepRecords;
		this.modifyFlag = flag;
	}

	public Object call() throws SQLException 
	{
		return insertSleepRecords();
	}

	public Void insertSleepRecords() throws SQLException 
	{
		for (DbSleepRecord sleepRecord : (ArrayList<DbSleepRecord>) this.records) 
		{
			// The member lookup comes first, so profiles must already be inserted for their sleep
			// records to be kept.
			List<DbMemberProfile> membersResult = OrmDatabaseHelper.DaoMemberProfile
					.queryForEq("memberID", sleepRecord.memberID);

			if (membersResult.size() > 0) 
			{
				sleepRecord.dbMemberProfile = membersResult.get(0);
				
				HashMap<String, Object> keys = new HashMap<String, Object>();
				keys.put("memberID", sleepRecord.memberID);
		        keys.put("timestamp", sleepRecord.timestamp);
		        List<DbSleepRecord> sleepResult = OrmDatabaseHelper.DaoSleepRecord.queryForFieldValues(keys);
				// Only a record with no stored match gets the modify flag and is created; an
				// SQLException stops the loop and propagates out of call().
				if (sleepResult.size() <= 0) 
				{
					sleepRecord.isModify = this.modifyFlag;
					OrmDatabaseHelper.DaoSleepRecord.create(sleepRecord);
				}
			}
			else
		    {
		      Toast.makeText(this.helper.mCtx, 
		                "Who is " + sleepRecord.memberID, 
		                Toast.LENGTH_SHORT).show();
		    }
		}

		return null;
	}

	final OrmDatabaseHelper helper;

	private final ArrayList records;
	
	private final EditAction modifyFlag;
}
