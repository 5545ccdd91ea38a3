/*
 * Inserts device entries for members that are already stored, linking each to the first matching
 * DbMemberProfile. A device is skipped if a row with the same memberID and MAC address exists. For
 * an unknown member nothing is stored and a short toast naming the memberID is shown through the
 * helper's context. call() runs insertDeviceInfos() and returns null.
 */
package com.melridor.fit.datamodel;

import android.widget.Toast;

import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

class DeviceInfoInsertTask implements Callable {

  DeviceInfoInsertTask(OrmDatabaseHelper helper, ArrayList dbDeviceInfos, EditAction flag)
  {
    this.helper = helper;
    this.infos = dbDeviceInfos;
    this.modifyFlag = flag;
  }

  public Object call() throws SQLException 
  {
	  return insertDeviceInfos();
  }

  public Void insertDeviceInfos() throws SQLException 
  {

    for (DbDeviceInfo info : (ArrayList<DbDeviceInfo>) this.infos) 
    {
      // Profiles must be inserted before their devices, or every device here falls to the toast
      // branch.
      List<DbMemberProfile> membersResult = OrmDatabaseHelper.DaoMemberProfile.queryForEq("memberID", info.memberID);
      if (membersResult.size() > 0) 
      {
      	info.dbMemberProfile = membersResult.get(0);
   
      	HashMap<String, Object> keys = new HashMap<String, Object>();
			keys.put("memberID", info.memberID);
        keys.put("macaddress", info.macAddress);
        // memberID plus macaddress works as the uniqueness key; a match leaves the stored row
        // untouched and only new rows get the modify flag.
        List<DbDeviceInfo> deviceResult = OrmDatabaseHelper.DaoDeviceInfo.queryForFieldValues(keys);
			if (deviceResult.size() <= 0) 
			{
				info.isModify = this.modifyFlag;
				OrmDatabaseHelper.DaoDeviceInfo.create(info);
			}					
      }
      else
      {
        Toast.makeText(this.helper.mCtx, 
                "Who is " + info.memberID, 
                Toast.LENGTH_SHORT).show();
      }
    }

    return null;
  }

  final OrmDatabaseHelper helper;

  private final ArrayList infos;
  private final EditAction modifyFlag;
}
