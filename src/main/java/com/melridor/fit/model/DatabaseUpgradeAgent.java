/*
 * Copies every row from the six old tables reached through SyncFlow.ormHelper into the store
 * behind SyncFlow.dataManager, creating a HealthDao when none exists yet. migrateData first counts
 * and logs the old rows. It then converts each row through a build method and its matching convert
 * method, which copy fields one by one into the new entry types. It saves the results with
 * EditAction.none, reads back the six new table sizes, and clears the old tables only when every
 * count matches. hasData answers the same emptiness question without changing anything.
 */
package com.melridor.fit.model;

import android.content.Context;
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.datamodel.DbActivityRecord;
import com.melridor.fit.datamodel.DbDeviceInfo;
import com.melridor.fit.datamodel.DbMemberProfile;
import com.melridor.fit.datamodel.DbSleepRecord;
import com.melridor.fit.datamodel.DbStepsTarget;
import com.melridor.fit.datamodel.DbWeightRecord;
import com.melridor.fit.datamodel.FitBaseDataModel;
import com.melridor.fit.datamodel.WeightGoal;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.GoalRecord;

import java.util.ArrayList;

public class DatabaseUpgradeAgent {
	/**
	 * Used only to construct a HealthDao when SyncFlow.dataManager is still null.
	 */
	private Context context = null;
	private String tag = "DatabaseUpgradeAgent";
	
	public DatabaseUpgradeAgent(Context context){
		this.context = context;
	}
	
	/**
	 * Returns true as soon as any of the six old tables has at least one row. It returns false
	 * when ormHelper is absent or when every getAll call returns null or an empty list.
	 */
	public static boolean hasData(){
		boolean hasData = false;
		
		if(SyncFlow.ormHelper == null){
			return hasData;
		}
		
		// Each line calls its getAll method twice, once for the null test and once for size(), so
		// every table is queried twice here.
		int oldMemberProfileTableSize = (SyncFlow.ormHelper.getAllMemberProfile() == null) ? 0 : SyncFlow.ormHelper.getAllMemberProfile().size();
		int oldActivityRecordTableSize = (SyncFlow.ormHelper.getAllActivityRecord() == null) ? 0 : SyncFlow.ormHelper.getAllActivityRecord().size();
		int oldDeviceInfoTableSize = (SyncFlow.ormHelper.getAllDeviceInfo() == null) ? 0 : SyncFlow.ormHelper.getAllDeviceInfo().size();
		int oldSleepRecordTableSize = (SyncFlow.ormHelper.getAllSleepRecord() == null) ? 0 : SyncFlow.ormHelper.getAllSleepRecord().size();
		int oldStepsTargetTableSize = (SyncFlow.ormHelper.getAllStepsTarget() == null) ? 0 : SyncFlow.ormHelper.getAllStepsTarget().size();
		int oldWeightRecordTableSize = (SyncFlow.ormHelper.getAllWeightRecord() == null) ? 0 : SyncFlow.ormHelper.getAllWeightRecord().size();
		
		if((oldMemberProfileTableSize != 0) ||
				(oldActivityRecordTableSize != 0) ||
				(oldDeviceInfoTableSize != 0) ||
				(oldSleepRecordTableSize != 0) ||
				(oldStepsTargetTableSize != 0) ||
				(oldWeightRecordTableSize != 0)){
			hasData = true;
		}

		return hasData;
	}
	
	/**
	 * Returns true when there is nothing to migrate, including when ormHelper is absent. Returns
	 * false when at least one new table size differs from its old size, in which case the old
	 * tables are left untouched.
	 */
	public boolean migrateData(){
		boolean isDataConsistent = false;
		
		if(SyncFlow.ormHelper == null){
			return true;
		}
		
		// These snapshots feed only the counts and logs below. The build methods query ormHelper
		// again on their own.
		ArrayList<DbMemberProfile> oldMemberProfile = SyncFlow.ormHelper.getAllMemberProfile();
		ArrayList<DbActivityRecord> oldActivityRecord = SyncFlow.ormHelper.getAllActivityRecord();
		ArrayList<DbDeviceInfo> oldDeviceInfo = SyncFlow.ormHelper.getAllDeviceInfo();
		ArrayList<DbSleepRecord> oldSleepRecord = SyncFlow.ormHelper.getAllSleepRecord();
		ArrayList<DbStepsTarget> oldStepsTarget = SyncFlow.ormHelper.getAllStepsTarget();
		ArrayList<DbWeightRecord> oldWeightRecord = SyncFlow.ormHelper.getAllWeightRecord();
		
		int oldMemberProfileTableSize = (oldMemberProfile == null) ? 0 : oldMemberProfile.size();
		int oldActivityRecordTableSize = (oldActivityRecord == null) ? 0 : oldActivityRecord.size();
		int oldDeviceInfoTableSize = (oldDeviceInfo == null) ? 0 : oldDeviceInfo.size();
		int oldSleepRecordTableSize = (oldSleepRecord == null) ? 0 : oldSleepRecord.size();
		int oldStepsTargetTableSize = (oldStepsTarget == null) ? 0 : oldStepsTarget.size();
		int oldWeightRecordTableSize = (oldWeightRecord == null) ? 0 : oldWeightRecord.size();
		
		// Logs every old row through its toString, or logs a zero-size line when a table is empty
		// or null.
		if(oldMemberProfileTableSize != 0){
			for(DbMemberProfile member : oldMemberProfile){
				log("oldMemberProfile: " + member.toString());
			}
		}else{
			log("oldMemberProfileTableSize = 0");
		}
			
		if(oldActivityRecordTableSize != 0){
			for(DbActivityRecord act : oldActivityRecord){
				log("oldActivityRecord: " + act.toString());
			}
		}else{
			log("oldActivityRecordTableSize = 0");
		}
			
		if(oldDeviceInfoTableSize != 0){
			for(DbDeviceInfo deviceInfo : oldDeviceInfo){
				log("oldDeviceInfo: " + deviceInfo.toString());
			}
		}else{
			log("oldDeviceInfoTableSize = 0");
		}
			
		if(oldSleepRecordTableSize != 0){
			for(DbSleepRecord sleep : oldSleepRecord){
				log("oldSleepRecord: " + sleep.toString());
			}
		}else{
			log("oldSleepRecordTableSize = 0");
		}
			
		if(oldStepsTargetTableSize != 0){
			for(DbStepsTarget step : oldStepsTarget){
				log("oldStepsTarget: " + step.toString());
			}
		}else{
			log("oldStepsTargetTableSize = 0");
		}
			
		if(oldWeightRecordTableSize != 0){
			for(DbWeightRecord weight : oldWeightRecord){
				log("oldWeightRecord: " + weight.toString());
			}
		}else{
			log("oldWeightRecordTableSize = 0");
		}
		
		// This runs before the emptiness check, so even a call that finds no old data leaves
		// SyncFlow.dataManager set.
		if(SyncFlow.dataManager == null){
			SyncFlow.dataManager = new HealthDao(context);
		}
		
		// All six old tables are empty, so nothing is written and the old tables are not cleared.
		if(!((oldMemberProfileTableSize != 0) ||
				(oldActivityRecordTableSize != 0) ||
				(oldDeviceInfoTableSize != 0) ||
				(oldSleepRecordTableSize != 0) ||
				(oldStepsTargetTableSize != 0) ||
				(oldWeightRecordTableSize != 0))){
			return true;
		}
		
		// Each build method re-reads its table from ormHelper and returns an empty list rather
		// than null.
		final ArrayList<MemberProfile> memberEntries = buildMemberProfiles();
		final ArrayList<ActivityEntry> activityEntries = buildActivityRecords();
		final ArrayList<DeviceInfoEntry> deviceEntries = buildDeviceInfos();
		final ArrayList<SleepRecord> sleepEntries = buildSleepRecords();
		final ArrayList<StepsRecord> stepsEntries = buildStepsTargets();
		final ArrayList<WeightRecord> weightEntries = buildWeightRecords();
		
		// EditAction.none is passed for every list, so the copied rows are saved with that edit
		// state regardless of the state each converted entry carries.
		SyncFlow.dataManager.saveMembers(memberEntries, EditAction.none);
		SyncFlow.dataManager.saveActivities(activityEntries, EditAction.none);
		SyncFlow.dataManager.saveDevices(deviceEntries, EditAction.none);
		SyncFlow.dataManager.saveSleeps(sleepEntries, EditAction.none);
		SyncFlow.dataManager.saveStepsList(stepsEntries, EditAction.none);
		SyncFlow.dataManager.saveWeights(weightEntries, EditAction.none);
		
		// These are sizes of whole new tables, so they include rows that were there before this
		// call. For example, 3 old members saved into a member table that already held 1 row gives
		// 4, which does not equal 3, so nothing is cleared.
		int newMemberProfileTableSize = SyncFlow.dataManager.getAllMembers().size();
		int newActivityRecordTableSize = SyncFlow.dataManager.getAllActivities().size();
		int newDeviceInfoTableSize = SyncFlow.dataManager.getAllDevices().size();
		int newSleepRecordTableSize = SyncFlow.dataManager.getAllSleep().size();
		int newStepsTargetTableSize = SyncFlow.dataManager.getAllSteps().size();
		int newWeightRecordTableSize = SyncFlow.dataManager.getAllWeights().size();
		
		log("Old MemberProfile table size = " + oldMemberProfileTableSize);
		log("New MemberProfile table size = " + newMemberProfileTableSize);
		log("Old ActivityRecord table size = " + oldActivityRecordTableSize);
		log("New ActivityRecord table size = " + newActivityRecordTableSize);
		log("Old DeviceInfo table size = " + oldDeviceInfoTableSize);
		log("New DeviceInfo table size = " + newDeviceInfoTableSize);
		log("Old SleepRecord table size = " + oldSleepRecordTableSize);
		log("New SleepRecord table size = " + newSleepRecordTableSize);
		log("Old StepsTarget table size = " + oldStepsTargetTableSize);
		log("New StepsTarget table size = " + newStepsTargetTableSize);
		log("Old WeightRecord table size = " + oldWeightRecordTableSize);
		log("New WeightRecord table size = " + newWeightRecordTableSize);
		
		// The old tables are cleared only when every table was copied completely
		if((oldMemberProfileTableSize == newMemberProfileTableSize) &&
				(oldActivityRecordTableSize == newActivityRecordTableSize) &&
				(oldDeviceInfoTableSize == newDeviceInfoTableSize) &&
				(oldSleepRecordTableSize == newSleepRecordTableSize) &&
				(oldStepsTargetTableSize == newStepsTargetTableSize) &&
				(oldWeightRecordTableSize == newWeightRecordTableSize)){
			
			// Only reached when all six old and new sizes are equal.
			isDataConsistent = true;
			
			// Runs after every save and count, so the old rows are removed only once their copies
			// are confirmed by size. On any mismatch they remain, and a later call reads and saves
			// them again.
			SyncFlow.ormHelper.ClearAllTable();
		}

		return isDataConsistent;
	}
	
	/**
	 * Returns one MemberProfile per old row, in the order ormHelper returned them. The list is
	 * empty when the helper or its result is null.
	 */
	private ArrayList<MemberProfile> buildMemberProfiles(){
		ArrayList<MemberProfile> memberProfiles = new ArrayList<MemberProfile>();
		
		ArrayList<DbMemberProfile> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllMemberProfile();	
		}
		
		if(list != null){
			for(DbMemberProfile profile : list){
				memberProfiles.add(convertMemberProfile(profile));
			}
		}
		
		return memberProfiles;
	}
	
	/**
	 * Same pattern as buildMemberProfiles: it converts each old activity row in order and never
	 * returns null.
	 */
	private ArrayList<ActivityEntry> buildActivityRecords(){
		ArrayList<ActivityEntry> activityRecords = new ArrayList<ActivityEntry>();
		
		ArrayList<DbActivityRecord> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllActivityRecord();
		}
			
		if(list != null){
			for(DbActivityRecord record : list){
				activityRecords.add(convertActivityRecord(record));
			}
		}
		
		return activityRecords;
	}
	
	/**
	 * Converts each old device row in order, giving an empty list when there are none.
	 */
	private ArrayList<DeviceInfoEntry> buildDeviceInfos(){
		ArrayList<DeviceInfoEntry> deviceInfos = new ArrayList<DeviceInfoEntry>();
		
		ArrayList<DbDeviceInfo> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllDeviceInfo();
		}
			
		if(list != null){
			for(DbDeviceInfo deviceInfo : list){
				deviceInfos.add(convertDeviceInfo(deviceInfo));
			}
		}
		
		return deviceInfos;
	}
	
	/**
	 * Converts each old sleep row in order, giving an empty list when there are none.
	 */
	private ArrayList<SleepRecord> buildSleepRecords(){
		ArrayList<SleepRecord> sleepRecords = new ArrayList<SleepRecord>();
		
		ArrayList<DbSleepRecord> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllSleepRecord();
		}
			
		if(list != null){
			for(DbSleepRecord sleep : list){
				sleepRecords.add(convertSleepRecord(sleep));
			}
		}
		
		return sleepRecords;
	}
	
	/**
	 * Old steps-target rows become StepsRecord entries, one each, in query order.
	 */
	private ArrayList<StepsRecord> buildStepsTargets(){
		ArrayList<StepsRecord> stepsTargets = new ArrayList<StepsRecord>();
		
		ArrayList<DbStepsTarget> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllStepsTarget();
		}
			
		if(list != null){
			for(DbStepsTarget step : list){
				stepsTargets.add(convertStepsTarget(step));
			}
		}
		
		return stepsTargets;
	}
	
	/**
	 * Converts each old weight row in order, giving an empty list when there are none.
	 */
	private ArrayList<WeightRecord> buildWeightRecords(){
		ArrayList<WeightRecord> weightRecords = new ArrayList<WeightRecord>();
		
		ArrayList<DbWeightRecord> list = null;
		
		if(SyncFlow.ormHelper != null){
			list = SyncFlow.ormHelper.getAllWeightRecord();
		}
			
		if(list != null){
			for(DbWeightRecord weight : list){
				weightRecords.add(convertWeightRecord(weight));
			}
		}
		
		return weightRecords;
	}
	
	/**
	 * A null row yields a default MemberProfile instead of null, so the caller's list length still
	 * equals the old row count. Fields are copied one to one without changing any values.
	 */
	private MemberProfile convertMemberProfile(DbMemberProfile oldDbMemberProfile){
		MemberProfile entry = new MemberProfile();
		
		if(oldDbMemberProfile == null){
			return entry;
		}
		
		entry.setMemberId(oldDbMemberProfile.memberID);
		entry.setName(oldDbMemberProfile.name);
		entry.setBirthday(oldDbMemberProfile.birthday);
		entry.setChildBirthday(oldDbMemberProfile.childBirthday);
		entry.setLastSyncTime(oldDbMemberProfile.lastSyncTime);
		entry.setGender(oldDbMemberProfile.gender);
		entry.setHeight(oldDbMemberProfile.height);
		entry.setWeight(oldDbMemberProfile.weight);
		entry.setWeightBeforePregnant(oldDbMemberProfile.weightBeforePregnant);
		entry.setIconUrl(oldDbMemberProfile.IconUrl);
		entry.setPregnant(oldDbMemberProfile.isPregnant);
		entry.setScale100Id(oldDbMemberProfile.Scale100Id);
		entry.setPrivacy(oldDbMemberProfile.Privacy);
		entry.setModifyState(oldDbMemberProfile.isModify);
		entry.setFootLength(oldDbMemberProfile.footlength);
		entry.setNote1(oldDbMemberProfile.note1);
		entry.setNote2(oldDbMemberProfile.note2);
		entry.setNote3(oldDbMemberProfile.note3);
		
		// The nested goal and dashboard order go through their own converters, which never return
		// null.
		entry.setWeightGoal(convertWeightGoal(oldDbMemberProfile.WeightGoal));
		entry.setDashboardItems(convertDataTypes(oldDbMemberProfile.DashboardItemOrder));
		
		return entry;
	}
	
	/**
	 * A null old goal yields an empty GoalRecord, so a converted member always carries a goal
	 * object.
	 */
	private GoalRecord convertWeightGoal(WeightGoal oldWeightGoal){
		GoalRecord goal = new GoalRecord();
		
		if(oldWeightGoal == null){
			return goal;
		}
		
		goal.setGoalId(oldWeightGoal.goalid);
		goal.setMemberId(oldWeightGoal.memberID);
		goal.setModifyState(oldWeightGoal.isModify);
		goal.setActive(oldWeightGoal.isGoalActive);
		goal.setStartWeight(oldWeightGoal.startweight);
		goal.setTargetWeight(oldWeightGoal.targetweight);
		goal.setTargetWeightThisWeek(oldWeightGoal.TargetWeightThisWeek);
		goal.setStartDate(oldWeightGoal.startdate);
		goal.setEndDate(oldWeightGoal.enddate);
		goal.setTimezone(oldWeightGoal.timezone);
		goal.setFirstNote(oldWeightGoal.note1);
		goal.setSecondNote(oldWeightGoal.note2);
		goal.setThirdNote(oldWeightGoal.note3);
		
		return goal;
	}
	
	/**
	 * Only each item's DataType is carried over, and the original order is kept. A null list gives
	 * an empty one.
	 */
	private ArrayList<DataItem> convertDataTypes(ArrayList<FitBaseDataModel> oldDataTypes){
		ArrayList<DataItem> list = new ArrayList<DataItem>();
		
		if(oldDataTypes != null){
			for(FitBaseDataModel dataModel : oldDataTypes){
				DataItem item = new DataItem();
				item.setType(dataModel.DataType);
				
				list.add(item);
			}
		}
		
		return list;
	}
	
	/**
	 * sourceName is not copied, so it keeps the constructor's empty string. rowId and syncFlag
	 * also stay at -1.
	 */
	private ActivityEntry convertActivityRecord(DbActivityRecord oldDbActivityRecord){
		ActivityEntry entry = new ActivityEntry();
		
		if(oldDbActivityRecord == null){
			return entry;
		}
		
		entry.setModifyState(oldDbActivityRecord.isModify);
		entry.setMemberId(oldDbActivityRecord.memberID);
		entry.setDistance(oldDbActivityRecord.distance);
		entry.setCalories(oldDbActivityRecord.calories);
		entry.setSteps(oldDbActivityRecord.steps);
		entry.setTimestamp(oldDbActivityRecord.timestamp);
		entry.setTimezone(oldDbActivityRecord.timezone);
		entry.setFirstNote(oldDbActivityRecord.note1);
		entry.setSecondNote(oldDbActivityRecord.note2);
		entry.setThirdNote(oldDbActivityRecord.note3);
		
		return entry;
	}
	
	/**
	 * Copies the old device fields, including deviceType, as they are. rowId and syncFlag keep
	 * their constructor value of -1.
	 */
	private DeviceInfoEntry convertDeviceInfo(DbDeviceInfo oldDbDeviceInfo){
		DeviceInfoEntry entry = new DeviceInfoEntry();
		
		if(oldDbDeviceInfo == null){
			return entry;
		}
		
		entry.setModifyState(oldDbDeviceInfo.isModify);
		entry.setMemberId(oldDbDeviceInfo.memberID);
		entry.setProductLine(oldDbDeviceInfo.productLine);
		entry.setUuid(oldDbDeviceInfo.uuid);
		entry.setMacAddress(oldDbDeviceInfo.macAddress);
		entry.setDetails(oldDbDeviceInfo.details);
		entry.setLastSyncTime(oldDbDeviceInfo.lastSyncTime);
		entry.setDeviceType(oldDbDeviceInfo.deviceType);
		entry.setLastBatteryInfo(oldDbDeviceInfo.lastbatteryinfo);
		entry.setFirstNote(oldDbDeviceInfo.note1);
		entry.setSecondNote(oldDbDeviceInfo.note2);
		entry.setThirdNote(oldDbDeviceInfo.note3);
		
		return entry;
	}

	/**
	 * A null row yields a default SleepRecord. Otherwise the score, time fields and notes are
	 * copied unchanged.
	 */
	private SleepRecord convertSleepRecord(DbSleepRecord oldDbSleepRecord){
		SleepRecord entry = new SleepRecord();
		
		if(oldDbSleepRecord == null){
			return entry;
		}

		entry.setModifyState(oldDbSleepRecord.isModify);
		entry.setMemberId(oldDbSleepRecord.memberID);
		entry.setScore(oldDbSleepRecord.score);
		entry.setTimestamp(oldDbSleepRecord.timestamp);
		entry.setTimezone(oldDbSleepRecord.timezone);
		entry.setNote1(oldDbSleepRecord.note1);
		entry.setNote2(oldDbSleepRecord.note2);
		entry.setNote3(oldDbSleepRecord.note3);
		
		return entry;	
	}
	
	/**
	 * Both date and timeStamp are copied, as two separate fields.
	 */
	private StepsRecord convertStepsTarget(DbStepsTarget oldDbStepsTarget){
		StepsRecord entry = new StepsRecord();
		
		if(oldDbStepsTarget == null){
			return entry;
		}
		
		entry.setModifyState(oldDbStepsTarget.isModify);
		entry.setMemberId(oldDbStepsTarget.memberID);
		entry.setSteps(oldDbStepsTarget.steps);
		entry.setDate(oldDbStepsTarget.date);
		entry.setTimeStamp(oldDbStepsTarget.timeStamp);
		entry.setTimezone(oldDbStepsTarget.timezone);
		entry.setNote1(oldDbStepsTarget.note1);
		entry.setNote2(oldDbStepsTarget.note2);
		entry.setNote3(oldDbStepsTarget.note3);
		
		return entry;
	}
	
	/**
	 * A null row yields a default WeightRecord. Otherwise every listed field is copied one to one.
	 */
	private WeightRecord convertWeightRecord(DbWeightRecord oldDbWeightRecord){
		WeightRecord entry = new WeightRecord();
		
		if(oldDbWeightRecord == null){
			return entry;
		}
		
		entry.setComment(oldDbWeightRecord.comment);
		entry.setInputSource(oldDbWeightRecord.inputSource);
		entry.setModifyState(oldDbWeightRecord.isModify);
		entry.setMemberId(oldDbWeightRecord.memberID);
		entry.setMood(oldDbWeightRecord.mood);
		entry.setTimestamp(oldDbWeightRecord.timestamp);
		entry.setTimezone(oldDbWeightRecord.timezone);
		entry.setWeight(oldDbWeightRecord.weight);
		entry.setNote1(oldDbWeightRecord.note1);
		entry.setNote2(oldDbWeightRecord.note2);
		entry.setNote3(oldDbWeightRecord.note3);
		
		return entry;	
	}
	
	/**
	 * Each message goes both to Logcat and to FitUtils.logMessage with the tag prefixed, so
	 * log("x") writes "[DatabaseUpgradeAgent], x" there.
	 */
	private void log(String message){
		Log.d(tag, message);
		FitUtils.logMessage(SyncFlow.getContext(), "[" + tag + "], " + message);
	}
}
