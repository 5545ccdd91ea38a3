/*
 * Inserts member profiles not yet stored, matching on memberID alone; call() runs
 * insertMemberProfiles() and returns null.
 */
package com.melridor.fit.datamodel;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tw.com.velrenia.util.HelperUtil;

class MemberProfileInsertTask implements Callable {

  MemberProfileInsertTask(OrmDatabaseHelper helper, ArrayList dbMemberProfiles, EditAction flag)
  {
    this.helper = helper;
    this.profiles = dbMemberProfiles;
    this.modifyFlag = flag;
  }

  public Object call() throws SQLException 
  {
	  return insertMemberProfiles();
  }

  public Void insertMemberProfiles() throws SQLException 
  {

    for (DbMemberProfile p : (ArrayList<DbMemberProfile>) this.profiles) 
    {
    	List<DbMemberProfile> l = OrmDatabaseHelper.DaoMemberProfile.queryForEq("memberID", p.memberID);
    	// A new profile gets the task's modify flag before create; an existing memberID is not
    	// updated, only logged with the profile's name under SyncFlow's current device id.
    	if (l.size() <= 0) 
    	{
    		p.isModify = this.modifyFlag;
    		OrmDatabaseHelper.DaoMemberProfile.create(p);
    	}
    	else
    	{
    		HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + p.name);
    	}
    }

    return null;
  }

  final OrmDatabaseHelper helper;

  private final ArrayList profiles;
  private final EditAction modifyFlag;
}
