/*
 * Inserts a batch of activity records, all linked to the one member profile passed in, through the
 * static activity-record DAO on OrmDatabaseHelper. A record is stored only if no row with the same
 * memberID and timestamp exists. call() just runs insertActivityRecords() and returns null.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

class ActivityRecordInsertTask implements Callable {
	ActivityRecordInsertTask(OrmDatabaseHelper helper, ArrayList dbActivityRecords,
			DbMemberProfile member, EditAction flag) {
		this.helper = helper;
		this.records = dbActivityRecords;
		this.profile = member;
		this.modifyFlag = flag;
	}

	public Object call() throws SQLException {
		return insertActivityRecords();
	}

	public Void insertActivityRecords() throws SQLException {
		
		for (DbActivityRecord r : (ArrayList<DbActivityRecord>) this.records) 
		{
			
			// The profile is attached before the duplicate check, so the caller's objects are
			// changed even when they are skipped.
			r.dbMemberProfile = this.profile;
			HashMap<String, Object> keys = new HashMap<String, Object>();
			keys.put("memberID", r.memberID);
	        keys.put("timestamp", r.timestamp);
	        List<DbActivityRecord> result = OrmDatabaseHelper.DaoActivityRecord.queryForFieldValues(keys);
			// A new record gets the task's modify flag and is created; an SQLException from the
			// query or create ends the loop and propagates out of call().
			if (result.size() <= 0) 
			{
				r.isModify = this.modifyFlag;
				OrmDatabaseHelper.DaoActivityRecord.create(r);
			}
		}

		return null;
	}

	final OrmDatabaseHelper helper;

	private final DbMemberProfile profile;

	private final ArrayList records;
	private final EditAction modifyFlag;
}
