/*
 * Inserts steps targets for members already stored, linking each to the first matching
 * DbMemberProfile and skipping any target whose memberID and date already match a row. A target
 * for an unknown member is not stored; a short toast naming its memberID is shown through the
 * helper's context. call() runs insertStepsTargets() and returns null.
 */
package com.melridor.fit.datamodel;

import android.widget.Toast;

import com.melridor.fit.constant.EditAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

class StepsTargetInsertTask implements Callable {
	StepsTargetInsertTask(OrmDatabaseHelper helper, ArrayList dbValues, EditAction flag)
	{
		this.helper = helper;
		this.targets = dbValues;
		this.modifyFlag = flag;
	}

	public Object call() throws SQLException {
		return insertStepsTargets();
	}

	public Void insertStepsTargets() throws SQLException {
		for (DbStepsTarget target : (ArrayList<DbStepsTarget>) this.targets) {
			// The member lookup comes first, so profiles must be inserted before their targets are
			// kept.
			List<DbMemberProfile> membersResult = OrmDatabaseHelper.DaoMemberProfile
					.queryForEq("memberID", target.memberID);
			if (membersResult.size() > 0) {
				target.dbMemberProfile = membersResult.get(0);
			
				HashMap<String, Object> keys = new HashMap<String, Object>();
				keys.put("memberID", target.memberID);
		        keys.put("date", target.date);
		        // memberID plus date is the uniqueness key; only a target with no match gets the
		        // modify flag and is created.
		        List<DbStepsTarget> targetResult = OrmDatabaseHelper.DaoStepsTarget.queryForFieldValues(keys);
				if (targetResult.size() <= 0) {
						target.isModify = this.modifyFlag;
						OrmDatabaseHelper.DaoStepsTarget.create(target);
				}				
			} else {
				Toast.makeText(this.helper.mCtx, 
		                "Who is " + target.memberID, 
		                Toast.LENGTH_SHORT).show();
			}
		}

		return null;
	}

	final OrmDatabaseHelper helper;

	private final ArrayList targets;
	private final EditAction modifyFlag;
}
