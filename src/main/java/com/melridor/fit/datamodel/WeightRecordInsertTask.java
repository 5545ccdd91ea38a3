package com.melridor.fit.datamodel;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import tw.com.velrenia.util.HelperUtil;

class WeightRecordInsertTask implements Callable {
  WeightRecordInsertTask(OrmDatabaseHelper helper, ArrayList dbWeightRecords, EditAction flag)
  {
    this.helper = helper;
    this.records = dbWeightRecords;
    this.modifyFlag = flag;
  }

  public Object call() throws SQLException {
    return insertWeightRecords();
  }

  /**
   * Timestamps are cut to whole seconds before the lookup, so the duplicate check and the stored
   * value agree. For example, 12:00:00.750 becomes 12:00:00. The input record is changed even when
   * it is then skipped.
   */
  public Void insertWeightRecords() throws SQLException {
    for (DbWeightRecord weightRecord : (ArrayList<DbWeightRecord>) this.records) {
    	
    	// drop the milliseconds
    	weightRecord.timestamp = new Date((weightRecord.timestamp.getTime() / 1000) * 1000);
    	
      	// A record is stored only when its member has a profile and no row matches the truncated
      	// timestamp.
      	List<DbMemberProfile> membersResult = OrmDatabaseHelper.DaoMemberProfile.queryForEq("memberID", weightRecord.memberID);
  		if (membersResult.size() > 0) 
  		{
  			weightRecord.dbMemberProfile = membersResult.get(0);
  		
  			HashMap<String, Object> keys = new HashMap<String, Object>();
  			keys.put("memberID", weightRecord.memberID);
            keys.put("timestamp", weightRecord.timestamp);
            List<DbWeightRecord> weightResult = OrmDatabaseHelper.DaoWeightRecord.queryForFieldValues(keys);
  			if (weightResult.size() <= 0) 
  			{
  				weightRecord.isModify = this.modifyFlag;
  				OrmDatabaseHelper.DaoWeightRecord.create(weightRecord);
  			}
  		}
  		else
	    {
	    	// A record without a profile is only logged and never stored.
	    	HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + weightRecord.memberID);
	    }
    }

    return null;
  }

  final OrmDatabaseHelper helper;

  private final ArrayList records;
  private final EditAction modifyFlag;
}
