package com.melridor.fit.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.ui.data.GoalRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

/**
 * Data access for the health tables. Each row keeps the full object as JSON in its obj_ column,
 * plus copies of selected fields (member id, modify state, timestamp, name) as plain columns so
 * queries can filter on them. Every read rebuilds objects from the JSON and sets their row id from
 * the pkey_ column. All methods use `database`, so open() must run first.
 */
public class HealthDao {
	private String tag = "DaoSQLite";
	private Context context = null;
	private FitDatabaseHelper helper;
	private SQLiteDatabase database;
	
	private String[] memberColumns = { "pkey_MemberProfile", "obj_MemberProfile" };
	
	private String[] activityColumns = { "pkey_ActivityRecord", "obj_ActivityRecord" };
	
	/**
	 * Column set for the one-per-day queries. Entries 0 and 1 only drive the grouping and the MAX
	 * pick. Callers read pkey and obj at index 2 and 3, so this order must be kept.
	 */
	private String[] activityQueryColumns = { 
										"DATE(txt_datetime_ActivityRecord)",
									 	"MAX(txt_datetime_ActivityRecord)",
									 	"pkey_ActivityRecord", 
									 	"obj_ActivityRecord" };
	
	private String[] deviceColumns = { "pkey_DeviceInfo", "obj_DeviceInfo" };
	
	private String[] sleepColumns = { "pkey_SleepRecord", "obj_SleepRecord" };

	private String[] sleepQueryColumns = { 
			"DATE(txt_datetime_SleepRecord)",
		 	"MAX(txt_datetime_SleepRecord)",
		 	"pkey_SleepRecord", 
		 	"obj_SleepRecord" };
	
	private String[] stepsColumns = { "pkey_StepsTarget", "obj_StepsTarget" };
	
	private String[] weightColumns = { "pkey_WeightRecord", "obj_WeightRecord" };
	
	private String[] weightQueryColumns = { 
			"DATE(txt_datetime_WeightRecord)",
		 	"MAX(txt_datetime_WeightRecord)",
		 	"pkey_WeightRecord", 
		 	"obj_WeightRecord" };
	
	private String[] bloodPressureColumns = { "pkey_BloodPressureRecord", "obj_BloodPressureRecord" };
	
	private String[] bloodPressureQueryColumns = { 
				"DATE(txt_datetime_BloodPressureRecord)",
			 	"MAX(txt_datetime_BloodPressureRecord)",
			 	"pkey_BloodPressureRecord", 
			 	"obj_BloodPressureRecord" };
	
	private String[] drugColumns = { "pkey_DrugInfo", "obj_DrugInfo" };

	private String[] reminderColumns = { "pkey_DrugReminder", "obj_DrugReminder" };
	
	public HealthDao(Context c) {
		this.context = c;
		// Only creates the helper. No database is opened until open() is called.
		helper = new FitDatabaseHelper(this.context);
	}
	
	public void open() {
		// Every other method reads `database`, so this must run before any of them.
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Empties every table, including member profiles, one delete at a time with no surrounding
	 * transaction.
	 */
	public void clearAll() {
		database.delete("tb_MemberProfile", null, null);
		database.delete("tb_ActivityRecord", null, null);
		database.delete("tb_DeviceInfo", null, null); 
		database.delete("tb_SleepRecord", null, null); 
		database.delete("tb_StepsTarget", null, null); 
		database.delete("tb_WeightRecord", null, null); 
		database.delete("tb_BloodPressureRecord", null, null); 
		database.delete("tb_DrugInfo", null, null); 
		database.delete("tb_DrugReminder", null, null); 
	}
	
	/**
	 * Quote a text value as an SQL string literal
	 */
	private static String sqlText(String value) {
		// sqlEscapeString wraps the value in single quotes and doubles inner quotes: it's becomes
		// 'it''s'. String.valueOf turns null into the text null, so a null argument matches the
		// literal 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	private ContentValues memberValues(MemberProfile member) {
		ContentValues contentValues = null;
			
		if (member != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_MemberProfile", member.toJson());
			contentValues.put("int_id_MemberProfile", member.getMemberId());
			// int_modify_* columns hold the EditAction ordinal, and every query filters by
			// ordinal. Reordering EditAction constants changes the meaning of rows already stored.
			contentValues.put("int_modify_MemberProfile", member.getModifyState().ordinal());
		}
		
		return contentValues;
	}
	
	/**
	 * Insert a member in database
	 * Do not accept conflict
	 * @param member
	 * @param status
	 * @return the result code
	 */
	public int saveMember(MemberProfile member, EditAction status) {
		int result = -1;

		// Insert only when no row has this member id. The status is set on the object before its
		// values are built, so the stored int_modify column and the JSON agree.
		if (getMembersById(member.getMemberId()).size() <= 0) {
			member.setModifyState(status);
			ContentValues contentValues = memberValues(member);
			database.insert("tb_MemberProfile", null, contentValues);
			// Returns 1 without checking insert()'s row id. It returns -1 when the id already
			// exists.
			result = 1;
		} else {
			// Already exist
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + member.getName());
		}
		
		return result;
	}

	public void saveMembers(ArrayList<MemberProfile> data, EditAction status) {
		// Durability is relaxed for the bulk insert and set back to NORMAL afterwards, not to
		// whatever it was before. The existence checks run on the same connection inside the
		// transaction, so a member that appears twice in the list is inserted once.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();

		for (MemberProfile member : data) {
			// Each member is checked against the table inside the transaction, so an id repeated
			// in the list is inserted once and the repeat is logged.
			if (getMembersById(member.getMemberId()).size() <= 0) {
				// Not exist
				member.setModifyState(status);
				ContentValues contentValues = memberValues(member);
				database.insert("tb_MemberProfile", null, contentValues);
			} else {
				// Already exist
				HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + member.getName());
			}
		}

		// Marking success before endTransaction commits every insert of the loop at once.
		database.setTransactionSuccessful();
		database.endTransaction();
		database.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	/**
	 * Update member
	 * Use member id
	 * @param member
	 * @param status
	 * @return the result code
	 */
	public int updateMember(MemberProfile member, EditAction status) {
		int result = -1;
		long memberId = member.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			member.setModifyState(status);
			// Last sync time is set before the values are built, so it is part of the stored JSON.
			member.setLastSyncTime(new Date());
			ContentValues values = memberValues(member);
			// Matches by member id, not row id. Every row with this id gets the same values.
			String where = "int_id_MemberProfile=" + 
						   String.valueOf(memberId);
			int rows = database.update("tb_MemberProfile", values, where, null);
			
			if (rows > 0)
				result = 1;
		}
		
		return result;
	}
	
	/** 
	 * Update the goal stored in a member profile
	 * @param userGoal
	 * @param status
	 */
	public int updateMemberFromUser(GoalRecord userGoal, EditAction status) {
		long memberId = userGoal.getMemberId();
		ArrayList<MemberProfile> members = getMembersById(memberId);
		
		if (members.size() > 0) {
			// Only the first row with the id is used, and its JSON is rewritten with the new goal.
			// The member's own modify state is left as it was.
			MemberProfile member = members.get(0);
			userGoal.setModifyState(status);
			member.setWeightGoal(userGoal);
			
			ContentValues values = memberValues(member);
			String where = "int_id_MemberProfile=" + 
						   String.valueOf(memberId);
			int rows = database.update("tb_MemberProfile", values, where, null);
			
			if (rows > 0)
				return 1;
		}
		
		return -1;
	}
	
	/**
	 * Delete member
	 * Use member id
	 * @param member
	 * @return the result code
	 */
	public int deleteMember(MemberProfile member) {
		int result = -1;
		long memberId = member.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			String where = "int_id_MemberProfile=" + memberId;
			// The member row goes first. Child rows are removed only when that delete hit a row.
			// Blood pressure, drug and reminder rows are not touched here.
			int rows = database.delete("tb_MemberProfile", where, null);
			
			if (rows > 0) {
				// Clean up related table
				where = "int_id_ActivityRecord=" + memberId;
				database.delete("tb_ActivityRecord", where, null);
				
				where = "int_id_DeviceInfo=" + memberId;
				database.delete("tb_DeviceInfo", where, null);
				
				where = "int_id_SleepRecord=" + memberId;
				database.delete("tb_SleepRecord", where, null);
				
				where = "int_id_StepsTarget=" + memberId;
				database.delete("tb_StepsTarget", where, null);
				
				where = "int_id_WeightRecord=" + memberId;
				rows = database.delete("tb_WeightRecord", where, null);
				
				// The returned value is the count of weight rows deleted. A member removed with no
				// weights gives 0, and a missing member gives -1.
				result = rows;
			}
		} else {
			HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + member.getName());
		}
		
		return result;
	}
	
	/**
	 * Query member using condition
	 * In case condition is null, return everything
	 * @param condition
	 * @return the result set
	 */
	private ArrayList<MemberProfile> queryMembers(String condition) {
		Cursor cursor = null;
		ArrayList<MemberProfile> results = new ArrayList<MemberProfile>();
		
		try {
	        cursor = database.query(
	        		"tb_MemberProfile",  							// The table to query
	        		memberColumns,                               	// The columns to return
	        		condition,                                		// The WHERE clause
	        		null,                            				// The values for the WHERE clause
	        		null,                                     		// don't group the rows
	        		null,                                     		// don't filter by row groups
	        		null                                 			// The sort order
	        );
	        while (cursor.moveToNext()) {
	        	MemberProfile member = new MemberProfile();
	        	Long rowId = cursor.getLong(cursor.getColumnIndex(memberColumns[0]));
	            String content = cursor.getString(cursor.getColumnIndex(memberColumns[1]));
	            
	            member.fromJson(new JSONObject(content));
	            member.setRowId(rowId);
	            results.add(member);
	        } 
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return results;
	}
	
	
	/**
	 * Get every members
	 * @return all members
	 */
	public ArrayList<MemberProfile> getAllMembers() {
		return queryMembers(null);
	}
	
	/**
	 * Get all members having MemberId = id
	 * @param id
	 * @return matched members
	 */
	public ArrayList<MemberProfile> getMembersById(long id) {
		String condition = "int_id_MemberProfile=" + id;
		return queryMembers(condition);
	}
	
	/**
	 * Get all members not marked as deleted
	 * @return members not marked as deleted
	 */
	public ArrayList<MemberProfile> getUnsyncedMembers() {
		// Returns every member whose state is not delete, including the none state.
		String condition = "int_modify_MemberProfile!=" + EditAction.delete.ordinal();
		return queryMembers(condition);
	}
	
	/**
	 * Return all deleted members
	 */
	public ArrayList<MemberProfile> getDeletedMembers() {
		String condition = "int_modify_MemberProfile=" + EditAction.delete.ordinal();
		return queryMembers(condition);
	}
	
	/**
	 * Return all modified members
	 */
	public ArrayList<MemberProfile> getModifiedMembers() {
		String condition = "int_modify_MemberProfile=" + EditAction.modify.ordinal();
		return queryMembers(condition);
	}
	/**
	 * Count members
	 * @return total members
	 */
	public int countMembers() {
		// Stays -1 when the count query throws.
		int count = -1;
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM tb_MemberProfile", null);

			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception ex) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return count;
	}
	
	//-----------------------------------------------------------------
	
	private ContentValues activityValues(ActivityEntry activity) {
		ContentValues contentValues = null;
			
		if (activity != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_ActivityRecord", activity.toJson());
			contentValues.put("int_id_ActivityRecord", activity.getMemberId());
			contentValues.put("txt_sourceName_ActivityRecord", activity.getSourceName());
			contentValues.put("int_modify_ActivityRecord", activity.getModifyState().ordinal());
			
			// A null timestamp is stored as 0 with an empty datetime text. The timestamp lookups
			// below match it by =0.
			if (activity.getTimestamp() == null) {
				contentValues.put("int_timestamp_ActivityRecord", 0);
				contentValues.put("txt_datetime_ActivityRecord", "");
			} else {
				contentValues.put("int_timestamp_ActivityRecord", activity.getTimestamp().getTime());
				contentValues.put("txt_datetime_ActivityRecord", 
						AppConfig.dateTimeFormat.format(activity.getTimestamp()));
			}
			
			contentValues.put("int_distance_ActivityRecord", activity.getDistance());
			contentValues.put("int_calories_ActivityRecord", activity.getCalories());
			contentValues.put("int_steps_ActivityRecord", activity.getSteps());
		}
		
		return contentValues;
	}
	
	/**
	 * Save the activity entry in DB
	 * @param activity
	 * @param status
	 * @return the result code
	 */
	public int saveActivity(ActivityEntry activity, EditAction status) {
		int result = -1;
		long memberId = activity.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			if (getActivitiesOnDate(memberId, activity.getTimestamp()).size() <= 0) {
				activity.setModifyState(status);
				ContentValues contentValues = activityValues(activity);
				database.insert("tb_ActivityRecord", null, contentValues);
				// The member row is rewritten with a new sync time unless status is none.
				touchMemberChange(memberId, status);
				result = 1;
			}
		}

		return result;
	}
	
	/**
	 * Save all as NEW entries at one time
	 * But, skip the ones already existing at the same timestamp
	 * @param activities
	 * @param status
	 */
	public void saveActivities(ArrayList<ActivityEntry> activities, EditAction status) {
		if (activities.size() == 0)
			return;
		
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		// Membership is checked once, using the first entry's member id. Each entry is then
		// checked and stored under its own member id. The batch never calls touchMemberChange.
		if (getMembersById(activities.get(0).getMemberId()).size() > 0) {
			// member does exist
			for (ActivityEntry entry: activities) {
				// Inserts made earlier in this transaction are visible to this query, so entries
				// repeating a timestamp within the list are skipped too.
				if (getActivitiesOnDate(entry.getMemberId(), entry.getTimestamp()).size() <= 0) {
					entry.setModifyState(status);
					ContentValues contentValues = activityValues(entry);
					database.insert("tb_ActivityRecord", null, contentValues);
				}
			}
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
		database.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	/**
	 * Update activity entry(ies). Insert a new entry if key does not exist. 
	 * Primary key, or else member id and TimeStamp, identify the entries to update.
	 * @param activity
	 * @param status
	 * @return the result code
	 */
	public int updateActivity(ActivityEntry activity, EditAction status) {
		int result = -1;
		String where = "pkey_ActivityRecord=" +
								String.valueOf(activity.getRowId());
		Long memberId = activity.getMemberId();
		
		// A row id of an unsaved entry matches nothing, so the member and timestamp fallback runs.
		if (queryActivities(where, null).size() > 0) {
			activity.setModifyState(status);
			ContentValues values = activityValues(activity);
			
			database.update(
					"tb_ActivityRecord", values, where, null);
			touchMemberChange(memberId, status);
			result = 1;
		} else {
			// No row with this primary key. Look for records at the same timestamp
			ArrayList<ActivityEntry> duplicates = getActivitiesOnDate(memberId, activity.getTimestamp());
			
			if (duplicates.size() > 0) {
				// Found records at the same timestamp. Update them
				where = "int_id_ActivityRecord=" + memberId;
				where += " AND int_timestamp_ActivityRecord";
				
				if (activity.getTimestamp() == null)
					where += "=0";
				else
					where += "=" + activity.getTimestamp().getTime();
				
				activity.setModifyState(status);
				ContentValues values = activityValues(activity);
				
				int rows = database.update(
						"tb_ActivityRecord", values, where, null);
				
				// The member is touched even when the update changed no rows.
				touchMemberChange(memberId, status);
				
				if (rows > 0)
					result = 1;
			} else {
				// If no record found in db, add it as modified
				result = saveActivity(activity, EditAction.modify);
			}
		}
		
		return result;
	}
	
	/**
	 * Shared reader for the activity table. A null condition or order means none. Read errors end
	 * the list early without being reported.
	 */
	private ArrayList<ActivityEntry> queryActivities(String condition, String order) {
		Cursor cursor = null;
		ArrayList<ActivityEntry> results = new ArrayList<ActivityEntry>();
		
		try {
	        cursor = database.query(
	        		"tb_ActivityRecord",  							// The table to query
	        		activityColumns,       							// The columns to return
	        		condition,                                		// The WHERE clause
	        		null,                            				// The values for the WHERE clause
	        		null,                                     		// don't group the rows
	        		null,                                     		// don't filter by row groups
	        		order 							      			// The sort order
	        );
	        while (cursor.moveToNext()) {
	        	ActivityEntry activity = new ActivityEntry();
	        	Long rowId = cursor.getLong(cursor.getColumnIndex(activityColumns[0]));
	            String content = cursor.getString(cursor.getColumnIndex(activityColumns[1]));
	            
	            activity.fromJson(new JSONObject(content));
	            activity.setRowId(rowId);
	            results.add(activity);
	        } 
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return results;
	}
	
	/**
	 * Get every entry
	 * @return all entries in any status
	 */
	public ArrayList<ActivityEntry> getAllActivities() {
		return queryActivities(null, null);
	}
	
	/**
	 * Check if exist
	 */
	public boolean hasActivity(ActivityEntry activity) {
		ArrayList<ActivityEntry> data = getActivitiesOnDate(activity.getMemberId(), activity.getTimestamp());
		
		if (data == null || data.size() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Get all entries for specified timestamp
	 * @param memberId
	 * @param timestamp
	 * @return the result set
	 */
	public ArrayList<ActivityEntry> getActivitiesOnDate(long memberId, Date timestamp) {
		// A null timestamp selects the rows stored with 0.
		String condition = "int_id_ActivityRecord=" + memberId;
		condition += " AND int_timestamp_ActivityRecord";
		
		if (timestamp == null)
			condition += "=0";
		else
			condition += "=" + timestamp.getTime();
		
		String order = "int_timestamp_ActivityRecord DESC";
		
		return queryActivities(condition, order);
	}
	
	/**
	 * Get all entries with specific source
	 * @param memberId
	 * @param source
	 * @return the result list sort by timestamp DESC
	 */
	public ArrayList<ActivityEntry> getActivitiesBySource(long memberId, String source) {
		String condition = "int_id_ActivityRecord=" + memberId;
		// Only rows from this source in the modify state, with real timestamps, are returned,
		// newest first.
		condition += " AND txt_sourceName_ActivityRecord=" + sqlText(source); 
		condition +=" AND int_modify_ActivityRecord=" + EditAction.modify.ordinal();
		condition +=" AND int_timestamp_ActivityRecord> 946684800000"; // 2000-01-01 UTC
		
		String order = "int_timestamp_ActivityRecord DESC";
		
		return queryActivities(condition, order);
	}

	/**
	 * List all activities in a period
	 * @param memberId
	 * @param startDate(inclusive)
	 * @param endDate(inclusive)
	 */
	public ArrayList<ActivityEntry> getActivitiesBetween(long memberId, Date startDate, Date endDate) {
		// A null bound becomes 0. Both null gives BETWEEN 0 AND 0, which returns only rows stored
		// without a timestamp. BETWEEN includes both ends.
		long startTime = startDate != null ? startDate.getTime() : 0;
		long endTime = endDate != null ? endDate.getTime() : 0;

		String condition = "int_id_ActivityRecord=" + memberId;
		condition += " AND int_timestamp_ActivityRecord BETWEEN ";
		condition += startTime + " AND " + endTime;

		String order = "int_timestamp_ActivityRecord ASC";

		return queryActivities(condition, order);
	}

	/**
	 * List all activities in a period - descending list
	 * @param memberId
	 * @param startDate(inclusive)
	 * @param endDate(inclusive)
	 */
	public ArrayList<ActivityEntry> getActivitiesBetweenDesc(long memberId, Date startDate, Date endDate) {
		long startTime = startDate != null ? startDate.getTime() : 0;
		long endTime = endDate != null ? endDate.getTime() : 0;

		String condition = "int_id_ActivityRecord=" + memberId;
		condition += " AND int_timestamp_ActivityRecord BETWEEN ";
		condition += startTime + " AND " + endTime;

		String order = "int_timestamp_ActivityRecord DESC";

		return queryActivities(condition, order);
	}
	
	/**
	 * Get all entries for a day
	 * @param time
	 */
	public ArrayList<ActivityEntry> getActivitiesForDay(MemberProfile member, Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		
		// MILLISECOND is left as in `time`, so both bounds carry its milliseconds. For example,
		// 10:15:30.250 gives 00:00:00.250 to 23:59:59.250.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		Date start = calendar.getTime();
		
		calendar.setTime(time);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		
		Date end = calendar.getTime();
		String condition = "int_id_ActivityRecord=" + member.memberId;
		// Rows in the delete state are hidden from day views.
		condition += " AND int_modify_ActivityRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_ActivityRecord BETWEEN ";
		condition += start.getTime() + " AND " + end.getTime();
		String order = "int_timestamp_ActivityRecord DESC";
		return queryActivities(condition, order);
	}
	
	/**
	 * list Activities within the nearby period
	 * @param member
	 * @param daysBefore
	 * @param day
	 */
	public ArrayList<ActivityEntry> getActivitiesAround(MemberProfile member, int daysBefore, Date day) {
		// The window spans daysBefore on each side of `day`. For example, 3 covers day-3 to day+3,
		// which is six days between the end points, both ends included.
		Date startDate = FitUtils.addDays(day, -daysBefore);
		Date endDate = FitUtils.addDays(day, daysBefore);
		
		String condition = "int_id_ActivityRecord=" + member.memberId;
		condition += " AND int_modify_ActivityRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_ActivityRecord BETWEEN ";
		condition += startDate.getTime() + " AND " + endDate.getTime();
		String order = "int_timestamp_ActivityRecord DESC";
		return queryActivities(condition, order);
	}
	
	//-----------------------------------------------------------------
	
	private ContentValues deviceValues(DeviceInfoEntry device) {
		ContentValues contentValues = null;
			
		if (device != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_DeviceInfo", device.toJson());
			contentValues.put("int_id_DeviceInfo", device.getMemberId());
			contentValues.put("int_modify_DeviceInfo", device.getModifyState().ordinal());
			// Stored as the DeviceType ordinal, and matched by ordinal in getDevicesByType.
			// Reordering DeviceType would remap existing rows.
			contentValues.put("int_type_DeviceInfo",
									device.getDeviceType().ordinal());
			contentValues.put("txt_mac_DeviceInfo", 
					device.getMacAddress());
			contentValues.put("txt_product_DeviceInfo", 
					device.getProductLine());
		}
		
		return contentValues;
	}
	
	/**
	 * Insert a device in DB as modified; the given status is not used
	 * @param device
	 * @param status
	 */
	public int saveDevice(DeviceInfoEntry device, EditAction status) {
		int result = -1;
		// Always stores the modify state, whatever `status` is. There is no duplicate check, so
		// repeated calls add repeated rows.
		result = insertDevice(device, EditAction.modify);
		return result;
	}
	
	/**
	 * Save the single device in DB
	 * Actually, do not verify duplicates - only write it
	 * @param device
	 * @param status
	 */
	public int insertDevice(DeviceInfoEntry device, EditAction status) {
		int result = -1;
		long memberId = device.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			device.setModifyState(status);
			ContentValues contentValues = deviceValues(device);
			// Inserted as given, even if the same product and MAC already exist for this member.
			database.insert("tb_DeviceInfo", null, contentValues);
			
			result = 1;
		}
		
		return result;
	}
	
	/**
	 * Add the single device in DB if it does not exist (do-not-add if exists)
	 * @param device
	 * @param status
	 */
	public int insertDeviceIfAbsent(DeviceInfoEntry device, EditAction status) {
		int result = -1;
		long memberId = device.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// Member does exist
			if (getDevicesByProductAndMac(memberId, device.productLine, device.getMacAddress()).size() <= 0) {
				// Device does not exist
				device.setModifyState(status);
				ContentValues contentValues = deviceValues(device);
				database.insert("tb_DeviceInfo", null, contentValues);
				
				result = 1;
			}
		}
		
		return result;
	}
	
	/**
	 * Add devices in DB if it does not exist
	 * @param data
	 * @param status
	 */
	public void saveDevices(ArrayList<DeviceInfoEntry> data, EditAction status) {
		// Bulk device insert. Duplicates are keyed by member, product line and MAC, and devices of
		// unknown members are skipped.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		for (DeviceInfoEntry device : data) {
			long memberId = device.getMemberId();
			
			if (getMembersById(memberId).size() > 0) {
				// member does exist
				if (getDevicesByProductAndMac(
						memberId, device.productLine, device.macAddress).size() <= 0) {
					// Device does not exist
					device.setModifyState(status);
					ContentValues contentValues = deviceValues(device);
					database.insert("tb_DeviceInfo", null, contentValues);
				}
			}
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
		database.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	/**
	 * Save/Update the single device in DB
	 * Match by primary key, else by device type, else insert it
	 * @param device
	 * @param status
	 */
	public int updateDevice(DeviceInfoEntry device, EditAction status) {
		// Starts at 1, so the primary key branch reports success even if update() changed nothing.
		int result = 1;
		long memberId = device.getMemberId();
		
		String where = "pkey_DeviceInfo=" +
				String.valueOf(device.getRowId());
		
		if (queryDevices(where).size() > 0) {
			device.setModifyState(status);
			ContentValues values = deviceValues(device);
			
			database.update(
					"tb_DeviceInfo", values, where, null);
		} else {
			// No row with this primary key. Look for a device of the same type
			if (getDevicesByType(memberId, device.getDeviceType()).size() > 0) {
				where = "int_id_DeviceInfo=" + memberId;
				where += " AND ";
				where += "int_type_DeviceInfo="
						  + device.getDeviceType().ordinal();
				device.setModifyState(status);
				ContentValues values = deviceValues(device);
				
				int rows = database.update(
						"tb_DeviceInfo", values, where, null);
				
				if (rows <= 0)
					result = -1;
			} else {
				// No device of given type found. Add a new one as modified
				result = insertDeviceIfAbsent(device, EditAction.modify);
			}
		}
		
		return result;
	}
	
	/**
	 * Delete the device from DB
	 * @param device
	 */
	public int deleteDevice(DeviceInfoEntry device) {
		int result = -1;
		long memberId = Long.valueOf(device.getMemberId());
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			// Assuming primary key is set properly in argument
			String where = "pkey_DeviceInfo=" + device.getRowId();
			int rows = database.delete("tb_DeviceInfo", where, null);
			if (rows > 0)
				result = 1;
		}
		
		return result;
	}
	
	/**
	 * Query devices
	 * @param condition
	 */
	private ArrayList<DeviceInfoEntry> queryDevices(String condition) {
		Cursor cursor = null;
		ArrayList<DeviceInfoEntry> results = new ArrayList<DeviceInfoEntry>();
		
		try {
	        cursor = database.query(
	        		"tb_DeviceInfo",  								// The table to query
	        		deviceColumns,                               	// The columns to return
	        		condition,                                		// The WHERE clause
	        		null,                            				// The values for the WHERE clause
	        		null,                                     		// don't group the rows
	        		null,                                     		// don't filter by row groups
	        		null                                 			// The sort order
	        );
	        while (cursor.moveToNext()) {
	        	DeviceInfoEntry device = new DeviceInfoEntry();
	        	Long rowId = cursor.getLong(cursor.getColumnIndex(deviceColumns[0]));
	            String content = cursor.getString(cursor.getColumnIndex(deviceColumns[1]));
	            
	            device.fromJson(new JSONObject(content));
	            device.setRowId(rowId);
	            results.add(device);
	        } 
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return results;
	}

	/**
	 * Get every device
	 * @return all devices in any status
	 */
	public ArrayList<DeviceInfoEntry> getAllDevices() {
		return queryDevices(null);
	}
	
	/**
	 * Get devices for specific member
	 * @param memberId
	 */
	public ArrayList<DeviceInfoEntry> getDevicesById(long memberId) {
		String condition = "int_id_DeviceInfo=" + memberId;
		return queryDevices(condition);
	}
	
	/**
	 * Get changed devices from a member
	 * @param memberId
	 */
	public ArrayList<DeviceInfoEntry> getModifiedDevices(long memberId) {
		String condition = "int_id_DeviceInfo=" + memberId
							+ " AND " +
						   "int_modify_DeviceInfo=" + EditAction.modify.ordinal();
		
		return queryDevices(condition);
	}
	
	/**
	 * Get deleted devices from a member
	 * @param memberId
	 */
	public ArrayList<DeviceInfoEntry> getDeletedDevices(long memberId) {
		String condition = "int_id_DeviceInfo=" + memberId
							+ " AND " +
						   "int_modify_DeviceInfo=" + EditAction.delete.ordinal();
		
		return queryDevices(condition);
	}
	
	/**
	 * Get un-deleted devices from a member
	 * @param memberId
	 */
	public ArrayList<DeviceInfoEntry> getUnsyncedDevices(long memberId) {
		String condition = "int_id_DeviceInfo=" + memberId
							+ " AND " +
						   "int_modify_DeviceInfo!=" + 
						   EditAction.delete.ordinal();
		
		return queryDevices(condition);
	}
	
	public ArrayList<DeviceInfoEntry> getDevicesByProductAndMac(
				long memberId, String productLine, String macAddress) {
		String condition = "int_id_DeviceInfo=" + memberId;
		condition += " AND txt_product_DeviceInfo=" + 
							sqlText(productLine);
		condition += " AND txt_mac_DeviceInfo=" + 
							sqlText(macAddress);
		
		return queryDevices(condition);
	}
	
	/**
	 * Get devices having deviceType
	 * @param memberId
	 * @param deviceType
	 */
	public ArrayList<DeviceInfoEntry> getDevicesByType(
			long memberId, DeviceType deviceType) {
		String condition = "int_id_DeviceInfo=" + memberId;
		condition += " AND int_type_DeviceInfo=" + 
							deviceType.ordinal();
		return queryDevices(condition);
	}
	
	/**
	 * Get device having deviceType
	 * @param memberId
	 * @param deviceType
	 */
	public DeviceInfoEntry getDeviceByType(
			long memberId, DeviceType deviceType) {
		String condition = "int_id_DeviceInfo=" + memberId;
		condition += " AND int_type_DeviceInfo=" + 
							deviceType.ordinal();
		
		ArrayList<DeviceInfoEntry> list = queryDevices(condition);
		
		// Returns the first row found, with no ordering, when several devices share the type.
		// Returns null when none match.
		return list.size() > 0 ? list.get(0) : null;
	}
	
	/**
	 * Get devices for specific member and product line
	 * @param memberId
	 */
	public ArrayList<DeviceInfoEntry> getDevicesByProduct(long memberId, String productLine) {
		String condition = "int_id_DeviceInfo=" + memberId;
		condition += " AND txt_product_DeviceInfo=" + 
								sqlText(productLine);
		return queryDevices(condition);
	}
	
	/**
	 * Count devices
	 * @return total devices
	 */
	public int countDevices() {
		int count = -1;
		Cursor cursor = null;
		
		try {
			cursor = database.rawQuery("SELECT COUNT(*) FROM tb_DeviceInfo", null);

			if (cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
		} catch (Exception ex) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		
		return count;
	}
	
	//-----------------------------------------------------------------
	
	private ContentValues sleepValues(SleepRecord sleep) {
		ContentValues contentValues = null;
			
		if (sleep != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_SleepRecord", sleep.toJson());
			contentValues.put("int_id_SleepRecord", sleep.getMemberId());
			contentValues.put("txt_sourceName_SleepRecord", sleep.getSourceName());
			contentValues.put("int_modify_SleepRecord", sleep.getModifyState().ordinal());
			
			if (sleep.getTimestamp() == null) {
				contentValues.put("int_timestamp_SleepRecord", 0);
				contentValues.put("txt_datetime_SleepRecord", "");
			} else {
				contentValues.put("int_timestamp_SleepRecord", sleep.getTimestamp().getTime());
				contentValues.put("txt_datetime_SleepRecord", 
						AppConfig.dateTimeFormat.format(sleep.getTimestamp()));
			}
			
			contentValues.put("int_score_SleepRecord", 
					sleep.getScore());
		}
		
		return contentValues;
	}
	
	/**
	 * Save the sleep entry in DB
	 * Not allow dup by timestamp
	 * @param sleep
	 * @param status
	 * @return the result code
	 */
	public int saveSleep(SleepRecord sleep, EditAction status) {
		int result = -1;
		long memberId = sleep.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			if (getSleepOnDate(memberId, sleep.getTimestamp()).size() <= 0) {
				sleep.setModifyState(status);
				ContentValues contentValues = sleepValues(sleep);
				database.insert("tb_SleepRecord", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		}

		return result;
	}
	
	/**
	 * Save all as NEW entries at one time
	 * But, skip the ones already existing at the same timestamp
	 * @param sleeps
	 * @param status
	 */
	public void saveSleeps(ArrayList<SleepRecord> sleeps, EditAction status) {
		// Bulk sleep insert in one transaction. Membership is checked per entry, and the member's
		// sync time is not touched.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		for (SleepRecord entry: sleeps) {
			long memberId = entry.getMemberId();
			
			if (getMembersById(memberId).size() > 0) {
				// member does exist
				if (getSleepOnDate(memberId, entry.getTimestamp()).size() <= 0) {
					entry.setModifyState(status);
					ContentValues contentValues = sleepValues(entry);
					database.insert("tb_SleepRecord", null, contentValues);
				}
			}
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
		database.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	/**
	 * Update sleep entry(ies) in DB. Insert a new entry if key does not exist. 
	 * key is used as unique key here: primary key OR (score and timestamp)
	 * @param sleep
	 * @param status
	 */
	public int updateSleep(SleepRecord sleep, EditAction status) {
		int result = -1;
		Long memberId = sleep.getMemberId();
		String where = "pkey_SleepRecord=" +
				String.valueOf(sleep.getRowId());
		
		// Primary key match first. When the row id points at no row, the other keys decide.
		if (querySleep(where, null, null).size() > 0) {
			sleep.setModifyState(status);
			ContentValues values = sleepValues(sleep);
			
			database.update(
					"tb_SleepRecord", values, where, null);
			touchMemberChange(memberId, status);
			result = 1;
		} else if (getSleepByScore(sleep.getMemberId(), sleep.getTimestamp(), sleep.getScore()).size() > 0) {
			where = "int_id_SleepRecord=" + memberId;
			where += " AND int_score_SleepRecord=" + 
								sleep.getScore();
			where += " AND int_timestamp_SleepRecord";
			
			if (sleep.getTimestamp() == null)
				where += "=0";
			else
				where += "=" + sleep.getTimestamp().getTime();
			
			sleep.setModifyState(status);
			ContentValues values = sleepValues(sleep);
			
			int rows = database.update(
					"tb_SleepRecord", values, where, null);
			touchMemberChange(memberId, status);
			
			if (rows > 0)
				result = 1;
		} else {
			// If no record found in db, add it as modified
			result = saveSleep(sleep, EditAction.modify);
		}
		
		return result;
	}
	
	/**
	 * Query sleep data from database with ('condition', 'order', 'limit')
	 */
	private ArrayList<SleepRecord> querySleep(String condition, String order, String limit) {
		Cursor cursor = null;
		ArrayList<SleepRecord> results = new ArrayList<SleepRecord>();

		try {
			cursor = database.query(
					"tb_SleepRecord", 							// The table to query
					sleepColumns, 								// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					null, 										// don't group the rows
					null, 										// don't filter by row groups
					order, 										// The sort order
					limit
			);
			while (cursor.moveToNext()) {
				SleepRecord sleep = new SleepRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(sleepColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(sleepColumns[1]));

				sleep.fromJson(new JSONObject(content));
				sleep.setRowId(rowId);
				results.add(sleep);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Get every sleep entry
	 * @return all entries in any status
	 */
	public ArrayList<SleepRecord> getAllSleep() {
		return querySleep(null, null, null);
	}
	
	/**
	 * Check if exist
	 */
	public boolean hasSleep(SleepRecord sleep) {
		ArrayList<SleepRecord> data = getSleepByScore(sleep.getMemberId(), sleep.getTimestamp(), sleep.getScore());
		
		if (data == null || data.size() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * Get all Sleep entries for specified timestamp
	 * @param memberId
	 * @param timestamp
	 * @return the result set
	 */
	public ArrayList<SleepRecord> getSleepOnDate(long memberId, Date timestamp) {
		String condition = "int_id_SleepRecord=" + memberId;
		condition += " AND int_timestamp_SleepRecord";
		
		if (timestamp == null)
			condition += "=0";
		else
			condition += "=" + timestamp.getTime();
		
		return querySleep(condition, null, null);
	}
	
	/**
	 * Get all Sleep entries with specific score at some timestamp
	 * @param memberId
	 * @param timestamp
	 * @param score
	 * @return the result set
	 */
	public ArrayList<SleepRecord> getSleepByScore(long memberId, Date timestamp, int score) {
		String condition = "int_id_SleepRecord=" + memberId;
		condition += " AND int_score_SleepRecord=" + score;
		condition += " AND int_timestamp_SleepRecord";
		
		if (timestamp == null)
			condition += "=0";
		else
			condition += "=" + timestamp.getTime();
		
		return querySleep(condition, null, null);
	}
	
	/**
	 * Get all entries with specific source
	 * @param memberId
	 * @param source
	 * @return the result list sort by timestamp DESC
	 */
	public ArrayList<SleepRecord> getSleepBySource(long memberId, String source) {
		String condition = "int_id_SleepRecord=" + memberId;
		condition += " AND txt_sourceName_SleepRecord=" + sqlText(source);
		condition +=" AND int_modify_SleepRecord=" + EditAction.modify.ordinal();
		condition +=" AND int_timestamp_SleepRecord> 946684800000"; // 2000-01-01 UTC
		
		String order = "int_timestamp_SleepRecord DESC";
		
		return querySleep(condition, order, null);
	}

	/**
	 * List all sleep in a period
	 * @param memberId
	 * @param startDate
	 * @param endDate
	 */
	public ArrayList<SleepRecord> getSleepBetween(long memberId, Date startDate, Date endDate) {
		long startTime = startDate != null ? startDate.getTime() : 0;
		long endTime = endDate != null ? endDate.getTime() : 0;
		
		String condition = "int_id_SleepRecord=" + memberId;
		condition += " AND int_timestamp_SleepRecord BETWEEN ";
		condition += startTime + " AND " + endTime;

		String order = "int_timestamp_SleepRecord ASC";

		return querySleep(condition, order, null);
	}
	
	/**
	 * Return the earliest and latest sleep entries in some period
	 * @param memberId
	 * @param startDate
	 * @param endDate
	 */
	public ArrayList<SleepRecord> getSleepExtremes(long memberId, Date startDate, Date endDate) {
		ArrayList<SleepRecord> result = new ArrayList<SleepRecord>();
		SleepRecord maxOne = null;
		SleepRecord minOne = null;
		long startTime = startDate != null ? startDate.getTime() : 0;
		long endTime = endDate != null ? endDate.getTime() : 0;
		
		String condition = "int_id_SleepRecord=" + memberId;
		condition += " AND int_timestamp_SleepRecord BETWEEN ";
		condition += startTime + " AND " + endTime;
		
		String lowOrder = "int_timestamp_SleepRecord ASC";

		// Earliest row in the range. A second query with DESC and limit 1 gets the latest.
		ArrayList<SleepRecord> minSteps = querySleep(condition, lowOrder, "1");
		String highOrder = "int_timestamp_SleepRecord DESC";

		ArrayList<SleepRecord> maxSteps = querySleep(condition, highOrder, "1");

		if (minSteps.size() > 0) {
			minOne = minSteps.get(0);
		}
		
		if (maxSteps.size() > 0)
			maxOne = maxSteps.get(0);
		
		// The list is empty when no sleep falls in the range. Otherwise the earliest row comes
		// first, then the latest.
		if (minOne != null)
			result.add(minOne);
		if ((minOne != null) && minOne.getRowId() != maxOne.getRowId())
			result.add(maxOne);
		
		return result;
	}
	
	/**
	 * List sleep entries within the nearby period
	 * @param member
	 * @param daysBefore
	 * @param day
	 */
	public ArrayList<SleepRecord> getSleepAround(MemberProfile member, int daysBefore, Date day) {
		Date startDate = FitUtils.addDays(day, -daysBefore);
		Date endDate = FitUtils.addDays(day, daysBefore);
		String condition = "int_id_SleepRecord=" + member.memberId;
		condition += " AND int_modify_SleepRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_SleepRecord BETWEEN ";
		condition += startDate.getTime() + " AND " + endDate.getTime();
		String order = "int_timestamp_SleepRecord DESC";
		return querySleep(condition, order, null);
	}

	//-----------------------------------------------------------------
	
	private ContentValues stepsValues(StepsRecord target) {
		ContentValues contentValues = null;
			
		if (target != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_StepsTarget", target.toJson());
			contentValues.put("int_id_StepsTarget", target.getMemberId());
			contentValues.put("int_modify_StepsTarget", target.getModifyState().ordinal());
			
			// A null timestamp is stored as 0, so such targets fall outside getStepsTargetAt's
			// window.
			if (target.getTimeStamp() == null) {
				contentValues.put("int_timestamp_StepsTarget", 0);
			} else {
				contentValues.put("int_timestamp_StepsTarget",
						target.getTimeStamp().getTime());
			}
			
			contentValues.put("txt_date_StepsTarget",
					target.getDate());
		}
		
		return contentValues;
	}
	
	/**
	 * Save the steps target entry in DB
	 * Not allow dup by date
	 * @param target
	 * @param status
	 * @return the result code
	 */
	public int saveSteps(StepsRecord target, EditAction status) {
		int result = -1;
		long memberId = target.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			if (getStepsByDate(memberId, target.getDate()).size() <= 0) {
				target.setModifyState(status);
				ContentValues contentValues = stepsValues(target);
				database.insert("tb_StepsTarget", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		}
		
		return result;
	}
	
	/**
	 * Save all as NEW entries at one time
	 * But, skip the ones already existing at the same date
	 * @param targets
	 * @param status
	 */
	public void saveStepsList(ArrayList<StepsRecord> targets, EditAction status) {
		// Bulk steps insert in one transaction, with duplicates by date skipped per member. The
		// member is not touched.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		for (StepsRecord entry: targets) {
			long memberId = entry.getMemberId();
			
			if (getMembersById(memberId).size() > 0) {
				// member does exist
				if (getStepsByDate(memberId, entry.getDate()).size() <= 0) {
					entry.setModifyState(status);
					ContentValues contentValues = stepsValues(entry);
					database.insert("tb_StepsTarget", null, contentValues);
				}
			}
		}
		
		database.setTransactionSuccessful();
		database.endTransaction();
		database.execSQL("PRAGMA synchronous=NORMAL");
	}
	
	/**
	 * Update steps target entry(ies) in DB. Insert a new entry if key does not exist. 
	 * key is used as unique key here: primary key OR 'date'
	 * @param steps
	 * @param status
	 */
	public int updateSteps(StepsRecord steps, EditAction status) {
		// Starts at 1, so a primary key match returns 1 regardless of rows updated.
		int result = 1;
		Long memberId = steps.getMemberId();
		String where = "pkey_StepsTarget=" +
				String.valueOf(steps.getRowId());
		
		if (queryStepsTargets(where, null).size() > 0) {
			steps.setModifyState(status);
			ContentValues values = stepsValues(steps);
			
			database.update(
					"tb_StepsTarget", values, where, null);
			touchMemberChange(memberId, status);
		} else {
			// The date string is the second key. A steps target is unique per member and date.
			if (getStepsByDate(steps.getMemberId(), steps.getDate()).size() > 0) {
				where = "int_id_StepsTarget=" + memberId;
				where += " AND txt_date_StepsTarget=" + 
						sqlText(steps.getDate());
				steps.setModifyState(status);
				ContentValues values = stepsValues(steps);
				
				int rows = database.update(
						"tb_StepsTarget", values, where, null);
				touchMemberChange(memberId, status);
				
				if (rows > 0)
					result = 1;
				else
					result = -1;
			} else {
				// If no record found in db, add it as modified
				result = saveSteps(steps, EditAction.modify);
			}
		}
		
		return result;
	}
	
	/**
	 * Query steps targets with an optional condition and order
	 * @return the result set
	 */
	private ArrayList<StepsRecord> queryStepsTargets(String condition, String order) {
		Cursor cursor = null;
		ArrayList<StepsRecord> results = new ArrayList<StepsRecord>();

		try {
			cursor = database.query(
					"tb_StepsTarget",  							// The table to query
					stepsColumns,                               // The columns to return
					condition,                                	// The WHERE clause
					null,                            			// The values for the WHERE clause
					null,                                     	// don't group the rows
					null,                                     	// don't filter by row groups
					order                                 		// The sort order
			);
			while (cursor.moveToNext()) {
				StepsRecord steps = new StepsRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(stepsColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(stepsColumns[1]));

				steps.fromJson(new JSONObject(content));
				steps.setRowId(rowId);
				results.add(steps);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Get every target in any status
	 * @return all entries
	 */
	public ArrayList<StepsRecord> getAllSteps() {
		return queryStepsTargets(null, null);
	}
	
	/**
	 * Get all targets for specified member
	 * @param memberId
	 */
	public ArrayList<StepsRecord> getStepsById(long memberId) {
		String condition = "int_id_StepsTarget=" + 
							memberId;
		
		return queryStepsTargets(condition, null);
	}
	
	/**
	 * Get targets for specified member & date
	 * @param memberId
	 * @param date
	 */
	public ArrayList<StepsRecord> getStepsByDate(long memberId, String date) {
		String condition = "int_id_StepsTarget=" + 
							memberId;
		condition += " AND txt_date_StepsTarget=" + 
				sqlText(date);
		return queryStepsTargets(condition, null);
	}
	
	/**
	 * Return all new changed entries for a member
	 * @param memberId
	 * @return the result list ordered by timestamp DESC
	 */
	public ArrayList<StepsRecord> getModifiedSteps(long memberId) {
		String condition = "int_id_StepsTarget=" + 
							memberId;
		condition += " AND int_modify_StepsTarget=" +
							EditAction.modify.ordinal();
		String order = "int_timestamp_StepsTarget DESC";
		
		return queryStepsTargets(condition, order);
	}
	
	/**
	 * Get the latest steps target set within a year up to the given day 
	 * @param memberId
	 * @param day
	 */
	public StepsRecord getStepsTargetAt(long memberId, Date day) {
		// The window runs from 365 days before `day` up to `day`, both ends included. The newest
		// non-deleted target in it wins, and the result is null when none exists.
		Date minDate = FitUtils.addDays(day, -365);
		String condition = "int_id_StepsTarget=" + 
				   memberId;
		
		condition += " AND int_modify_StepsTarget!=" +
							EditAction.delete.ordinal();
		condition +=" AND int_timestamp_StepsTarget";
		condition += " BETWEEN " + minDate.getTime() + " AND " + day.getTime();
		String order = "int_timestamp_StepsTarget DESC";
		ArrayList<StepsRecord> target = queryStepsTargets(condition, order);
		return target.size() > 0 ? target.get(0) : null;
	}
	
	
	//---------------------------------------------------------------
	
	private ContentValues weightValues(WeightRecord weight) {
		ContentValues contentValues = null;
			
		if (weight != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_WeightRecord", weight.toJson());
			contentValues.put("int_id_WeightRecord", weight.getMemberId());
			contentValues.put("int_modify_WeightRecord", weight.getModifyState().ordinal());
			
			if (weight.getTimestamp() == null) {
				contentValues.put("int_timestamp_WeightRecord", 0);
				contentValues.put("txt_datetime_WeightRecord", "");
			} else {
				contentValues.put("int_timestamp_WeightRecord", weight.getTimestamp().getTime());
				contentValues.put("txt_datetime_WeightRecord", 
						AppConfig.dateTimeFormat.format(weight.getTimestamp()));
			}
		}
		
		return contentValues;
	}
	
	/**
	 * Insert a new weight in DB
	 * Do not allow dup on same time
	 * @param weight
	 * @param status
	 * @return the result code
	 */
	public int saveWeight(WeightRecord weight, EditAction status) {
		int result = -1;
		long memberId = weight.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			// drop milliseconds in datetime
			if (weight.getTimestamp() != null)
				weight.setTimestamp(new Date(weight.getTimestamp().getTime()/1000 * 1000));
			
			if (getWeightsOnDate(memberId, weight.getTimestamp()).size() <= 0) {
				weight.setModifyState(status);
				ContentValues contentValues = weightValues(weight);
				database.insert("tb_WeightRecord", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		} 
		
		return result;
	}
	
	/**
	 * Save all as NEW entries at one time
	 * @param weights
	 * @param status
	 */
	public void saveWeights(ArrayList<WeightRecord> weights, EditAction status) {
		// Bulk weight insert in one transaction. Every entry whose member exists has its timestamp
		// truncated, even when the insert is then skipped.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		try {
			for (WeightRecord entry: weights) {
				long memberId = entry.getMemberId();
				
				if (getMembersById(memberId).size() > 0) {
					// member does exist
					// drop milliseconds in datetime
					if (entry.getTimestamp() != null)
						entry.setTimestamp(new Date(entry.getTimestamp().getTime()/1000 * 1000));
					
					if (getWeightsOnDate(memberId, entry.getTimestamp()).size() <= 0) {
						entry.setModifyState(status);
						ContentValues contentValues = weightValues(entry);
						database.insert("tb_WeightRecord", null, contentValues);
					}
				}
			}
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
	}
	
	/**
	 * Update weight(s) in DB. Insert a new entry if key does not exist. 
	 * Primary key, or else member id and TimeStamp, identify the entries to update.
	 * 
	 * @param weight
	 * @param status
	 */
	public int updateWeight(WeightRecord weight, EditAction status) {
		int result = -1;
		Long memberId = weight.getMemberId();
		String where = "pkey_WeightRecord=" +
				String.valueOf(weight.getRowId());
		
		// Primary key match first, then member and exact timestamp. The stored timestamps are
		// already whole seconds, so a timestamp with milliseconds will not match here.
		if (queryWeights(where, null).size() > 0) {
			weight.setModifyState(status);
			ContentValues values = weightValues(weight);
			database.update("tb_WeightRecord", values, where, null);
			touchMemberChange(memberId, status);
			result = 1;
		} else if (getWeightsOnDate(weight.getMemberId(), weight.getTimestamp()).size() > 0) {
			where = "int_id_WeightRecord=" + memberId;
			where += " AND int_timestamp_WeightRecord";
			
			if (weight.getTimestamp() == null)
				where += "=0";
			else
				where += "=" + weight.getTimestamp().getTime();
			
			weight.setModifyState(status);
			ContentValues values = weightValues(weight);
			
			int rows = database.update(
					"tb_WeightRecord", values, where, null);
			touchMemberChange(memberId, status);
			
			if (rows > 0)
				result = 1;
		} else {
			// If no record to change found in db, add it as modified
			result = saveWeight(weight, EditAction.modify);
		}
		
		return result;
	}
	
	/**
	 * Delete this weight from database permanently
	 * @param weight
	 */
	public void deleteWeight(WeightRecord weight) {
		Long memberId = weight.getMemberId();
		
		// Assuming primary key is set properly in argument
		String where = "pkey_WeightRecord=" + weight.getRowId();
		// Removes the row outright instead of marking it with the delete state, so
		// getDeletedWeights will not report it. The member is still touched as modified.
		database.delete("tb_WeightRecord", where, null);
		touchMemberChange(memberId, EditAction.modify);
	}
	
	/**
	 * Internal helper for query
	 */
	private ArrayList<WeightRecord> queryWeights(String condition, String order) {
		Cursor cursor = null;
		ArrayList<WeightRecord> results = new ArrayList<WeightRecord>();

		try {
			cursor = database.query(
					"tb_WeightRecord", 							// The table to query
					weightColumns, 								// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					null, 										// don't group the rows
					null, 										// don't filter by row groups
					order 										// The sort order
			);
			while (cursor.moveToNext()) {
				WeightRecord weight = new WeightRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(weightColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(weightColumns[1]));

				weight.fromJson(new JSONObject(content));
				weight.setRowId(rowId);
				results.add(weight);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Get every weight in any status
	 * @return total entries
	 */
	public ArrayList<WeightRecord> getAllWeights() {
		return queryWeights(null, null);
	}
	
	/**
	 * List a member's non-deleted weights in ascending time order
	 * @param memberId
	 */
	public ArrayList<WeightRecord> getWeightsAscending(long memberId) {
		String condition = "int_id_WeightRecord=" + memberId;
		condition += " AND int_modify_WeightRecord!=" +
							EditAction.delete.ordinal();
		String order = "int_timestamp_WeightRecord ASC";
		
		return queryWeights(condition, order);
	}
	
	/**
	 * List a member's non-deleted weights in descending time order
	 * @param memberId
	 */
	public ArrayList<WeightRecord> getWeightsDescending(long memberId) {
		String condition = "int_id_WeightRecord=" + memberId;
		condition += " AND int_modify_WeightRecord!=" +
				EditAction.delete.ordinal();
		String order = "int_timestamp_WeightRecord DESC";
		
		return queryWeights(condition, order);
	}
	
	/**
	 * Get all weights for specified timestamp
	 * @param memberId
	 * @param timestamp
	 * @return result set
	 */
	public ArrayList<WeightRecord> getWeightsOnDate(long memberId, Date timestamp) {
		String condition = "int_id_WeightRecord=" + memberId;
		condition += " AND int_timestamp_WeightRecord";
		
		if (timestamp == null)
			condition += "=0";
		else
			condition += "=" + timestamp.getTime();
		
		return queryWeights(condition, null);
	}
	
	/**
	 * Get all deleted weights
	 */
	public ArrayList<WeightRecord> getDeletedWeights() {
		String condition = "int_modify_WeightRecord=" +
							EditAction.delete.ordinal();
		
		return queryWeights(condition, null);
	}
	
	
	/**
	 * Get all modified weights whose timestamp is not within the year 1970
	 */
	public ArrayList<WeightRecord> getWeightsOutOfRange() {
		// The deprecated Date constructor takes the year minus 1900 and a 0-based month, and uses
		// the default time zone. In a zone ahead of UTC, for example UTC+8, minDate is -28800000,
		// so rows stored with timestamp 0 fall inside this range and are left out. In zones behind
		// UTC, minDate is above 0, so those rows are returned.
		Date minDate = new Date(70, 0, 1, 0, 0, 0);//means 1970-1-1
		Date maxDate = new Date(70, 11, 31, 23, 59, 59);//means 1970-12-31 
		String condition = "int_modify_WeightRecord=" +
											EditAction.modify.ordinal();
		// Only rows with the modify state and a timestamp outside that local year 1970 are
		// returned, newest first.
		condition += " AND int_timestamp_WeightRecord NOT BETWEEN " + 
												minDate.getTime() + " AND " + maxDate.getTime();
		String order = "int_timestamp_WeightRecord DESC";
		return queryWeights(condition, order);
	}
	
	/**
	 * List all weights within the nearby period
	 * @param member
	 * @param daysBefore
	 * @param day
	 */
	public ArrayList<WeightRecord> getWeightsAround(MemberProfile member, int daysBefore, Date day) {
		Date startDate = FitUtils.addDays(day, -daysBefore);
		Date endDate = FitUtils.addDays(day, daysBefore);
		
		String condition = "int_id_WeightRecord=" + member.memberId;
		condition += " AND int_modify_WeightRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_WeightRecord BETWEEN ";
		condition += startDate.getTime() + " AND " + endDate.getTime();
		String order = "int_timestamp_WeightRecord DESC";
		return queryWeights(condition, order);
	}
	
	/**
	 * Get all entries for a day
	 * @param member
	 * @param time
	 */
	public ArrayList<WeightRecord> getWeightsOnDay(MemberProfile member, Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		Date start = calendar.getTime();
		
		calendar.setTime(time);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		
		Date end = calendar.getTime();
		String condition = "int_id_WeightRecord=" + member.memberId;
		condition += " AND int_modify_WeightRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_WeightRecord BETWEEN ";
		condition += start.getTime() + " AND " + end.getTime();
		String order = "int_timestamp_WeightRecord DESC";
		return queryWeights(condition, order);
	}

	/**
	 * List weights of all members in a period
	 * @param startDate(inclusive)
	 * @param endDate(inclusive)
	 */
	public ArrayList<WeightRecord> getWeightsBetween(Date startDate, Date endDate) {
		long startTime = startDate != null ? startDate.getTime() : 0;
		long endTime = endDate != null ? endDate.getTime() : 0;

		// No member filter, so every member's weights in the range are returned. Null bounds
		// become 0.
		String condition = "int_timestamp_WeightRecord BETWEEN "
				+ startTime + " AND " + endTime;
		String order = "int_timestamp_WeightRecord DESC";
		return queryWeights(condition, order);
	}

	// ----------------------------------------------------------------------

	/**
	 * Get relevant activities from a member and show one activity a day e.g. the newest one
	 * @param memberId
	 * @return the result list
	 */
	public ArrayList<ActivityEntry> getActivitiesUpToNow(long memberId) {
		Cursor cursor = null;
		ArrayList<ActivityEntry> results = new ArrayList<ActivityEntry>();
		Date currentTime = new Date();
		String condition = "int_id_ActivityRecord=" + memberId;
		condition +=" AND int_timestamp_ActivityRecord" 
				+ "<=" + currentTime.getTime();
		condition += " AND int_modify_ActivityRecord!=" +
				EditAction.delete.ordinal();
		
		try {
			// GROUP BY DATE(txt_datetime) with MAX(txt_datetime) among the selected columns makes
			// SQLite take the bare pkey and obj columns from the row holding that maximum. The
			// result is one entry per calendar day, the latest one on that day. Rows stored with
			// an empty datetime give DATE('') = NULL and fall into a single group. There is no
			// ORDER BY, so the list order comes from the grouping.
			cursor = database.query(
					"tb_ActivityRecord",    
					activityQueryColumns,
					condition, 								
					null,           
					"DATE(txt_datetime_ActivityRecord)",         
					null,           
					null                                      
			);
			while (cursor.moveToNext()) {
				ActivityEntry entry = new ActivityEntry();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
						activityQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
						activityQueryColumns[3]));

				entry.fromJson(new JSONObject(content));
				entry.setRowId(rowId);
				results.add(entry);
			}
		} catch (Exception ex) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}

	/**
	 * Get relevant sleep from a member and show one per day e.g. the newest one
	 * @param memberId
	 * @return the result list
	 */
	public ArrayList<SleepRecord> getSleepUpToNow(long memberId) {
		Cursor cursor = null;
		ArrayList<SleepRecord> results = new ArrayList<SleepRecord>();
		Date currentTime = new Date();
		String condition = "int_id_SleepRecord=" + memberId;
		condition +=" AND int_timestamp_SleepRecord" 
				+ "<=" + currentTime.getTime();
		condition += " AND int_modify_SleepRecord!=" +
				EditAction.delete.ordinal();

		try {
			// Same per-day grouping as getActivitiesUpToNow. MAX(txt_datetime) picks which row's
			// pkey and obj come back for each date.
			cursor = database.query(
					"tb_SleepRecord", 							// The table to query
					sleepQueryColumns, 							// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					"DATE(txt_datetime_SleepRecord)",  			// Group by
					null, 										// don't filter by row groups
					null 										// The sort order
			);
			while (cursor.moveToNext()) {
				SleepRecord sleep = new SleepRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
											sleepQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
										sleepQueryColumns[3]));

				sleep.fromJson(new JSONObject(content));
				sleep.setRowId(rowId);
				results.add(sleep);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}

	/**
	 * Get relevant weights from a member and show one per day e.g. the newest one
	 * @param memberId
	 * @return the result list
	 */
	public ArrayList<WeightRecord> getWeightsUpToNow(long memberId) {
		Cursor cursor = null;
		ArrayList<WeightRecord> results = new ArrayList<WeightRecord>();
		Date currentTime = new Date();
		String condition = "int_id_WeightRecord=" + memberId;
		condition +=" AND int_timestamp_WeightRecord" 
				+ "<=" + currentTime.getTime();
		condition += " AND int_modify_WeightRecord!=" +
				EditAction.delete.ordinal();

		try {
			// Same per-day grouping as getActivitiesUpToNow. The bare pkey and obj columns follow
			// the row with the latest datetime on each date.
			cursor = database.query(
					"tb_WeightRecord", 			// The table to query
					weightQueryColumns, 		// The columns to return
					condition, 					// The WHERE clause
					null, 						// The values for the WHERE clause
					"DATE(txt_datetime_WeightRecord)", 
					null, 						// don't filter by row groups
					null 						// The sort order
			);
			while (cursor.moveToNext()) {
				WeightRecord weight = new WeightRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
										weightQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
									weightQueryColumns[3]));

				weight.fromJson(new JSONObject(content));
				weight.setRowId(rowId);
				results.add(weight);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Get weight by the month
	 * @param memberId
	 * @param year
	 * @param month
	 * @return the result list
	 */
	public ArrayList<WeightRecord> getWeightsByMonth(long memberId, int year, int month) {
		Cursor cursor = null;
		ArrayList<WeightRecord> results = new ArrayList<WeightRecord>();

		// The month range is built as text. Year 2023 with month 4 gives DATE('2023-04-01') to
		// DATE('2023-04-01', '+1 month', '-1 day'), the month's last day. The month is zero-padded
		// as passed in, so 4 means April in the resulting string.
		String startDate = String.format("%04d-%02d", year, month) + "-01";
		String condition = "int_id_WeightRecord=" + memberId;
		condition += " AND int_modify_WeightRecord!=" +
				EditAction.delete.ordinal();
		// DATE() on the stored text only yields a value when AppConfig.dateTimeFormat produces a
		// form SQLite can parse. Rows with an empty datetime give NULL and never match BETWEEN.
		condition +=" AND DATE(txt_datetime_WeightRecord)"
				+ " BETWEEN " + "DATE('" + startDate + "')" + " AND " + "DATE('" + startDate + "', '+1 month', '-1 day')";

		try {
			// Grouped per day, so each date in the month contributes only its latest weight.
			cursor = database.query(
					"tb_WeightRecord",
					weightQueryColumns,
					condition,
					null,
					"DATE(txt_datetime_WeightRecord)",
					null,
					null
			);
			while (cursor.moveToNext()) {
				WeightRecord weight = new WeightRecord();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
										weightQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
										weightQueryColumns[3]));

				weight.fromJson(new JSONObject(content));
				weight.setRowId(rowId);
				results.add(weight);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	// --------------------------------------------------------------
	
	private ContentValues bloodPressureValues(BloodPressureEntry bp) {
		ContentValues contentValues = null;
			
		if (bp != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_BloodPressureRecord", bp.toJson());
			contentValues.put("int_id_BloodPressureRecord", bp.getMemberId());
			contentValues.put("int_modify_BloodPressureRecord", bp.getModifyState().ordinal());
			
			if (bp.getTimestamp() == null) {
				contentValues.put("int_timestamp_BloodPressureRecord", 0);
				contentValues.put("txt_datetime_BloodPressureRecord", "");
			} else {
				contentValues.put("int_timestamp_BloodPressureRecord", bp.getTimestamp().getTime());
				contentValues.put("txt_datetime_BloodPressureRecord", 
						AppConfig.dateTimeFormat.format(bp.getTimestamp()));
			}
		}
		
		return contentValues;
	}
	
	/**
	 * Insert a new bloodpressure entry in DB
	 * Do not allow dup on same time
	 * @param bp
	 * @param status
	 */
	public int saveBloodPressure(BloodPressureEntry bp, EditAction status) {
		int result = -1;
		long memberId = bp.getMemberId();
		
		if (getMembersById(memberId).size() > 0) {
			// member does exist
			// drop milliseconds in datetime
			if (bp.getTimestamp() != null)
				bp.setTimestamp(new Date(bp.getTimestamp().getTime()/1000 * 1000));
			
			if (getBloodPressureOnDate(memberId, bp.getTimestamp()).size() <= 0) {
				bp.setModifyState(status);
				ContentValues contentValues = bloodPressureValues(bp);
				database.insert("tb_BloodPressureRecord", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		} 
		
		return result;
	}
	
	/**
	 * Save all as NEW entries at one time
	 * @param data
	 * @param status
	 */
	public void saveBloodPressures(ArrayList<BloodPressureEntry> data, EditAction status) {
		// Bulk blood pressure insert in one transaction, with per-entry membership and duplicate
		// checks. The member is not touched.
		database.execSQL("PRAGMA synchronous=OFF");
		database.beginTransaction();
		
		try {
			for (BloodPressureEntry entry: data) {
				long memberId = entry.getMemberId();
				
				if (getMembersById(memberId).size() > 0) {
					// member does exist
					// drop milliseconds in datetime
					if (entry.getTimestamp() != null)
						entry.setTimestamp(new Date(entry.getTimestamp().getTime()/1000 * 1000));
					
					if (getBloodPressureOnDate(memberId, entry.getTimestamp()).size() <= 0) {
						entry.setModifyState(status);
						ContentValues contentValues = bloodPressureValues(entry);
						database.insert("tb_BloodPressureRecord", null, contentValues);
					}
				}
			}
			
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.execSQL("PRAGMA synchronous=NORMAL");
		}
	}
	
	/**
	 * Update bloodpressure(s) in DB. Insert a new entry if a constraint key does not exist. 
	 * Primary key, or else member id and TimeStamp, identify the entries to update.
	 * 
	 * @param bp
	 * @param status
	 */
	public int updateBloodPressure(BloodPressureEntry bp, EditAction status) {
		int result = -1;
		Long memberId = bp.getMemberId();
		String where = "pkey_BloodPressureRecord=" +
						String.valueOf(bp.getRowId());
		
		// Primary key first, then member and exact timestamp, else insert as modified.
		if (queryBloodPressures(where, null).size() > 0) {
			bp.setModifyState(status);
			ContentValues values = bloodPressureValues(bp);
			database.update("tb_BloodPressureRecord", values, where, null);
			touchMemberChange(memberId, status);
			result = 1;
		} else if (getBloodPressureOnDate(bp.getMemberId(), bp.getTimestamp()).size() > 0) {
			where = "int_id_BloodPressureRecord=" + memberId;
			where += " AND int_timestamp_BloodPressureRecord";
			
			if (bp.getTimestamp() == null)
				where += "=0";
			else
				where += "=" + bp.getTimestamp().getTime();
			
			bp.setModifyState(status);
			ContentValues values = bloodPressureValues(bp);
			
			int rows = database.update(
					"tb_BloodPressureRecord", values, where, null);
			touchMemberChange(memberId, status);
			
			if (rows > 0)
				result = 1;
		} else {
			// If no record to change found in db, add it as modified
			result = saveBloodPressure(bp, EditAction.modify);
		}
		
		return result;
	}
	
	/**
	 * Delete this bpEntry from database permanently
	 * @param bp
	 */
	public void deleteBloodPressure(BloodPressureEntry bp) {
		Long memberId = bp.getMemberId();
		String where = "pkey_BloodPressureRecord=" + bp.getRowId();
		
		// Hard delete by row id, then the member is marked modified. The row is not kept with the
		// delete state.
		database.delete("tb_BloodPressureRecord", where, null);
		touchMemberChange(memberId, EditAction.modify);
	}
	
	/**
	 * Internal helper for query
	 */
	private ArrayList<BloodPressureEntry> queryBloodPressures(String condition, String order) {
		Cursor cursor = null;
		ArrayList<BloodPressureEntry> results = new ArrayList<BloodPressureEntry>();

		try {
			cursor = database.query(
					"tb_BloodPressureRecord", 					// The table to query
					bloodPressureColumns, 						// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					null, 										// don't group the rows
					null, 										// don't filter by row groups
					order 										// The sort order
			);
			while (cursor.moveToNext()) {
				BloodPressureEntry bp = new BloodPressureEntry();
				Long rowId = cursor.getLong(cursor.getColumnIndex(bloodPressureColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(bloodPressureColumns[1]));

				bp.fromJson(new JSONObject(content));
				bp.setRowId(rowId);
				results.add(bp);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Get all bp for specified timestamp
	 * @param memberId
	 * @param timestamp
	 * @return result set
	 */
	public ArrayList<BloodPressureEntry> getBloodPressureOnDate(long memberId, Date timestamp) {
		String condition = "int_id_BloodPressureRecord=" + memberId;
		condition += " AND int_timestamp_BloodPressureRecord";
		
		if (timestamp == null)
			condition += "=0";
		else
			condition += "=" + timestamp.getTime();
		
		return queryBloodPressures(condition, null);
	}
	
	/**
	 * Get all deleted bp
	 */
	public ArrayList<BloodPressureEntry> getDeletedBloodPressures() {
		String condition = "int_modify_BloodPressureRecord=" +
				EditAction.delete.ordinal();
		
		return queryBloodPressures(condition, null);
	}
	
	/**
	 * Get all modified bp sorted by member id at first, then descending TS
	 */
	public ArrayList<BloodPressureEntry> getBloodPressuresSorted() {
		String condition = "int_modify_BloodPressureRecord=" +
				EditAction.modify.ordinal();
		// Sorted by member first and newest first within each member, so each member's rows are
		// contiguous.
		String order = "int_id_BloodPressureRecord ASC, "
							+ "int_timestamp_BloodPressureRecord DESC";
		
		return queryBloodPressures(condition, order);
	}
	
	/**
	 * List all bps within the nearby period
	 * @param member
	 * @param daysBefore
	 * @param day
	 */
	public ArrayList<BloodPressureEntry> getBloodPressuresAround(MemberProfile member, int daysBefore, Date day) {
		Date startDate = FitUtils.addDays(day, -daysBefore);
		Date endDate = FitUtils.addDays(day, daysBefore);
		
		String condition = "int_id_BloodPressureRecord=" + member.memberId;
		condition += " AND int_modify_BloodPressureRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_BloodPressureRecord BETWEEN ";
		condition += startDate.getTime() + " AND " + endDate.getTime();
		String order = "int_timestamp_BloodPressureRecord DESC";
		return queryBloodPressures(condition, order);
	}
	
	/**
	 * Get all entries for a day
	 * @param member
	 * @param time
	 */
	public ArrayList<BloodPressureEntry> getBloodPressuresOnDay(MemberProfile member, Date time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(time);
		
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		
		Date start = calendar.getTime();
		
		calendar.setTime(time);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		
		Date end = calendar.getTime();
		String condition = "int_id_BloodPressureRecord=" + member.memberId;
		condition += " AND int_modify_BloodPressureRecord!=" + EditAction.delete.ordinal();
		condition += " AND int_timestamp_BloodPressureRecord BETWEEN ";
		condition += start.getTime() + " AND " + end.getTime();
		String order = "int_timestamp_BloodPressureRecord DESC";
		return queryBloodPressures(condition, order);
	}
	
	// ----------------------------------------------------------------------

	/**
	 * Get relevant bloodpressure from a member and show one per day e.g. the newest one
	 * @param memberId
	 * @return the result list
	 */
	public ArrayList<BloodPressureEntry> getBloodPressuresUpToNow(long memberId) {
		Cursor cursor = null;
		ArrayList<BloodPressureEntry> results = new ArrayList<BloodPressureEntry>();
		Date currentTime = new Date();
		String condition = "int_id_BloodPressureRecord=" + memberId;
		condition +=" AND int_timestamp_BloodPressureRecord" 
				+ "<=" + currentTime.getTime();
		condition += " AND int_modify_BloodPressureRecord!=" +
				EditAction.delete.ordinal();

		try {
			// Same per-day grouping as getActivitiesUpToNow. It yields the latest blood pressure
			// row on each date.
			cursor = database.query(
					"tb_BloodPressureRecord", 			// The table to query
					bloodPressureQueryColumns, 			// The columns to return
					condition, 							// The WHERE clause
					null, 								// The values for the WHERE clause
					"DATE(txt_datetime_BloodPressureRecord)", 
					null, 								// don't filter by row groups
					null 								// The sort order
			);
			while (cursor.moveToNext()) {
				BloodPressureEntry bp = new BloodPressureEntry();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
										bloodPressureQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
									bloodPressureQueryColumns[3]));

				bp.fromJson(new JSONObject(content));
				bp.setRowId(rowId);
				results.add(bp);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}

	/**
	 * Get bloodpressure by the month
	 * @param memberId
	 * @param year
	 * @param month
	 * @return the result list
	 */
	public ArrayList<BloodPressureEntry> getBloodPressuresByMonth(long memberId, int year, int month) {
		Cursor cursor = null;
		ArrayList<BloodPressureEntry> results = new ArrayList<BloodPressureEntry>();

		// Same month range as getWeightsByMonth. Year 2023 with month 4 gives '2023-04-01' to
		// '2023-04-30'.
		String startDate = String.format("%04d-%02d", year, month) + "-01";
		String condition = "int_id_BloodPressureRecord=" + memberId;
		condition += " AND int_modify_BloodPressureRecord!=" +
				EditAction.delete.ordinal();
		condition +=" AND DATE(txt_datetime_BloodPressureRecord)"
				+ " BETWEEN " + "DATE('" + startDate + "')" + " AND " + "DATE('" + startDate + "', '+1 month', '-1 day')";

		try {
			// Grouped per day like getBloodPressuresUpToNow, so each date in the month contributes
			// its latest entry.
			cursor = database.query(
					"tb_BloodPressureRecord",
					bloodPressureQueryColumns,
					condition,
					null,
					"DATE(txt_datetime_BloodPressureRecord)",
					null,
					null
			);
			while (cursor.moveToNext()) {
				BloodPressureEntry bp = new BloodPressureEntry();
				Long rowId = cursor.getLong(cursor.getColumnIndex(
										bloodPressureQueryColumns[2]));
				String content = cursor.getString(cursor.getColumnIndex(
										bloodPressureQueryColumns[3]));

				bp.fromJson(new JSONObject(content));
				bp.setRowId(rowId);
				results.add(bp);
			}
		} catch (Exception ex) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	//---------------------------------------------------------------
	
	private ContentValues drugValues(DrugEntry drug) {
		ContentValues contentValues = null;
			
		if (drug != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_DrugInfo", drug.toJson());
			contentValues.put("int_id_DrugInfo", drug.getMemberId());
			contentValues.put("int_modify_DrugInfo", drug.getModifyState().ordinal());
			contentValues.put("txt_drugName_DrugInfo", drug.getDrugName());
		}
		
		return contentValues;
	}

	/**
	 * Save a new drug in database
	 * Don't insert if it is duplicate, i.e., a drug with same name existed
	 *
	 * @param drug
	 * @param status
	 */
	public int saveDrug(DrugEntry drug, EditAction status) {
		int result = -1;
		long memberId = drug.getMemberId();

		if (getMembersById(memberId).size() > 0) {
			// member does exist
			if (getDrugsByName(memberId, drug.getDrugName()).size() <= 0) {
				drug.setModifyState(status);
				ContentValues contentValues = drugValues(drug);
				database.insert("tb_DrugInfo", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		}

		return result;
	}
	
	/**
	 * Internal helper for query
	 */
	private ArrayList<DrugEntry> queryDrugs(String condition, String order) {
		Cursor cursor = null;
		ArrayList<DrugEntry> results = new ArrayList<DrugEntry>();

		try {
			cursor = database.query(
					"tb_DrugInfo", 								// The table to query
					drugColumns, 								// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					null, 										// don't group the rows
					null, 										// don't filter by row groups
					order 										// The sort order
			);
			while (cursor.moveToNext()) {
				DrugEntry drug = new DrugEntry();
				Long rowId = cursor.getLong(cursor.getColumnIndex(drugColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(drugColumns[1]));

				drug.fromJson(new JSONObject(content));
				drug.setRowId(rowId);
				results.add(drug);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * Check if exist
	 */
	public boolean hasDrug(DrugEntry drug) {
		ArrayList<DrugEntry> data = getDrugsByName(drug.getMemberId(), drug.getDrugName());
		
		if (data == null || data.size() == 0)
			return false;
		else
			return true;
	}
	
	/**
	 * List all drugs of a member
	 * @param memberId
	 */
	public ArrayList<DrugEntry> getDrugsById(long memberId) {
		String condition = "int_id_DrugInfo=" +
				String.valueOf(memberId);
		return queryDrugs(condition, null);
	}
	
	/**
	 * Get all drugs that have a certain name
	 * @param memberId
	 * @param drugName
	 */
	public ArrayList<DrugEntry> getDrugsByName(long memberId, String drugName) {
		String condition = "int_id_DrugInfo=" + memberId;
		condition += " AND txt_drugName_DrugInfo=" + 
									sqlText(drugName);
		return queryDrugs(condition, null);
	}

	public void deleteDrug(DrugEntry drug) {
		//Assuming primary key is set properly in argument
		String where = "pkey_DrugInfo=" + drug.getRowId();
		database.delete("tb_DrugInfo", where, null);
	}
	
	// ----------------------------------------------------------------------
	
	private ContentValues reminderValues(DrugPrescription reminder) {
		ContentValues contentValues = null;
			
		if (reminder != null) {
			contentValues = new ContentValues();
			contentValues.put("obj_DrugReminder", reminder.toJson());
			contentValues.put("int_id_DrugReminder", reminder.getMemberId());
			contentValues.put("int_modify_DrugReminder", reminder.getModifyState().ordinal());
			contentValues.put("txt_drugName_DrugReminder", reminder.getDrugName());
		}
		
		return contentValues;
	}
	
	/**
	 * Save a new reminder in DB
	 * @param reminder
	 * @param status
	 */
	public int saveReminder(DrugPrescription reminder, EditAction status) {
		int result = -1;
		long memberId = reminder.getMemberId();

		if (getMembersById(memberId).size() > 0) {
			// member does exist
			if (getRemindersByName(memberId, reminder.getDrugName()).size() <= 0) {
				reminder.setModifyState(status);
				ContentValues contentValues = reminderValues(reminder);
				database.insert("tb_DrugReminder", null, contentValues);
				touchMemberChange(memberId, status);
				result = 1;
			}
		}

		return result;
	}
	
	public int updateReminder(DrugPrescription reminder, EditAction status) {
		int result = 1;
		String where = "pkey_DrugReminder=" +
				String.valueOf(reminder.getRowId());
		Long memberId = reminder.getMemberId();
		
		// Primary key first, then member and drug name. Result starts at 1 for the primary key
		// branch.
		if (queryReminders(where, null).size() > 0) {
			reminder.setModifyState(status);
			ContentValues values = reminderValues(reminder);
			database.update("tb_DrugReminder", values, where, null);
			touchMemberChange(memberId, status);
		} else if (getRemindersByName(memberId, reminder.getDrugName()).size() > 0) {
			where = "int_id_DrugReminder=" + memberId;
			where += " AND txt_drugName_DrugReminder=" +
					sqlText(reminder.getDrugName());
				
			reminder.setModifyState(status);
			ContentValues values = reminderValues(reminder);
			
			int rows = database.update(
					"tb_DrugReminder", values, where, null);
			touchMemberChange(memberId, status);
			
			if (rows > 0)
				result = 1;
			else
				result = -1;
		} else {
			// If no record found in db, add it. 
			// The status show <none>
			result = saveReminder(reminder, EditAction.none);
		}
		
		return result;
	}
	
	public void deleteReminder(DrugPrescription reminder) {
		//Assuming primary key is set properly in argument
		String where = "pkey_DrugReminder=" + reminder.getRowId();
		database.delete("tb_DrugReminder", where, null);
	}
	
	// ----------------------------------------------------------------------
	
	private ArrayList<DrugPrescription> queryReminders(String condition, String order) {
		Cursor cursor = null;
		ArrayList<DrugPrescription> results = new ArrayList<DrugPrescription>();

		try {
			cursor = database.query(
					"tb_DrugReminder", 							// The table to query
					reminderColumns, 							// The columns to return
					condition, 									// The WHERE clause
					null, 										// The values for the WHERE clause
					null, 										// don't group the rows
					null, 										// don't filter by row groups
					order 										// The sort order
			);
			while (cursor.moveToNext()) {
				DrugPrescription drug = new DrugPrescription();
				Long rowId = cursor.getLong(cursor.getColumnIndex(reminderColumns[0]));
				String content = cursor.getString(cursor.getColumnIndex(reminderColumns[1]));

				drug.fromJson(new JSONObject(content));
				drug.setRowId(rowId);
				results.add(drug);
			}
		} catch (Exception ex) {
			//error
		} finally {
			if (cursor != null)
				cursor.close();
		}

		return results;
	}
	
	/**
	 * List all reminders of a member
	 * @param memberId
	 */
	public ArrayList<DrugPrescription> getRemindersById(long memberId) {
		String condition = "int_id_DrugReminder=" +
				String.valueOf(memberId);
		return queryReminders(condition, null);
	}
	
	/**
	 * Get all reminders for a particular drug name
	 * @param memberId
	 * @param drugName
	 */
	public ArrayList<DrugPrescription> getRemindersByName(long memberId, String drugName) {
		String condition = "int_id_DrugReminder=" + memberId;
		condition += " AND txt_drugName_DrugReminder=" +
										sqlText(drugName);
		return queryReminders(condition, null);
	}
	
	/**
	 * Marks the owning member as modified with a fresh sync time, so getModifiedMembers returns it
	 * after a child record changes. `none` skips this entirely. Does nothing when the member row
	 * is missing.
	 */
	private void touchMemberChange(long memberId, EditAction status) {
		if (status != EditAction.none) {
			ArrayList<MemberProfile> candidate = getMembersById(memberId);

			if (candidate.size() > 0) {
				MemberProfile member = candidate.get(0);

				member.setLastSyncTime(new Date());
				// updateMember sets the last sync time again and writes the modify ordinal into
				// int_modify_MemberProfile.
				updateMember(member, EditAction.modify);
			}
		}
	}
}
