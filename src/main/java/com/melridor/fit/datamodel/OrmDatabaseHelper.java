/*
 * Keeps the app's local SQLite store of member profiles and their devices, activity, sleep, weight
 * and step-target records, using ORMLite. The constructor makes sure the tables exist and fills
 * the static DAO fields that every other method goes through, so a helper must be constructed
 * before any of them is called. Writes are keyed by memberID: most inserts first require a stored
 * profile, then skip rows whose natural key (timestamp, date or MAC address) is already stored,
 * and stamp an EditAction on the row. Update methods fall back to the matching insert when no row
 * matches, while query methods filter by member, time range and the EditAction flag, and raw SQL
 * picks the latest row per calendar day.
 */
package com.melridor.fit.datamodel;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import tw.com.velrenia.util.HelperUtil;

/**
 * Extends OrmLiteSqliteOpenHelper, so the Android open helper owns the database file and calls
 * onCreate the first time that file is opened, while the connectionSource field inherited from the
 * base class is what every DAO here is built on.
 */
public class OrmDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Database name
     */
    private static final String DATABASE_NAME = "melridor_fit.db";

    /**
     * Database version code
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * DAO
     */
    public static Dao<DbStepsTarget, Integer> DaoStepsTarget = null;
    /**
     * The DAO fields are static, so each new helper overwrites them and all callers use the set
     * from the most recent constructor. They stay null until a constructor has run, and every
     * method below dereferences them without a check.
     */
    public static Dao<DbDeviceInfo, Integer> DaoDeviceInfo = null;
    public static Dao<DbSleepRecord, Integer> DaoSleepRecord = null;
    public static Dao<DbActivityRecord, Integer> DaoActivityRecord = null;
    public static Dao<DbWeightRecord, Integer> DaoWeightRecord = null;
    public static Dao<DbMemberProfile, Integer> DaoMemberProfile = null;
    public static Dao<TestDbActivityRecord, Integer> DaoTestActivityRecord = null;

    /**
     * The context is read only by the Toast calls that report a memberID with no stored profile.
     * It is assigned after the tables and DAOs are set up, so it stays null if the constructor
     * throws before that.
     */
    Context mCtx = null;

    //OrmLite RowMapper
    RawRowMapper DbActivityRecordRowMapper = new ActivityRecordMapper(this);
    /**
     * The row mappers are passed to queryRaw in the raw per-day queries near the end, one per
     * record type, and each is given this helper. queryRaw hands every result row to the mapper to
     * turn into an entity.
     */
    RawRowMapper DbSleepRecordRowMapper = new SleepRecordMapper(this);
    RawRowMapper DbWeightRecordRowMapper = new WeightRecordMapper(this);

    /**
     * Throws SQLException if any table or DAO can't be made, which leaves the static DAO fields
     * partly assigned. Because createTableIfNotExists is used, running this on a database that
     * already has the tables changes nothing, so the constructor can run on every start.
     */
    public OrmDatabaseHelper(Context context) throws SQLException {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        TableUtils.createTableIfNotExists(connectionSource, DbStepsTarget.class);
        TableUtils.createTableIfNotExists(connectionSource, DbDeviceInfo.class);
        TableUtils.createTableIfNotExists(connectionSource, DbSleepRecord.class);
        TableUtils.createTableIfNotExists(connectionSource, DbActivityRecord.class);
        TableUtils.createTableIfNotExists(connectionSource, DbWeightRecord.class);
        TableUtils.createTableIfNotExists(connectionSource, TestDbActivityRecord.class);


        // All DAOs are built on the same connectionSource, which is why a batch started on one DAO
        // can run writes meant for other tables.
        DaoStepsTarget = DaoManager.createDao(connectionSource, DbStepsTarget.class);
        DaoDeviceInfo = DaoManager.createDao(connectionSource, DbDeviceInfo.class);
        DaoSleepRecord = DaoManager.createDao(connectionSource, DbSleepRecord.class);
        DaoActivityRecord = DaoManager.createDao(connectionSource, DbActivityRecord.class);
        DaoWeightRecord = DaoManager.createDao(connectionSource, DbWeightRecord.class);
        DaoMemberProfile = DaoManager.createDao(connectionSource, DbMemberProfile.class);
        DaoTestActivityRecord = DaoManager.createDao(connectionSource, TestDbActivityRecord.class);


        mCtx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // If createTable fails for one class, the stack trace is printed and the classes after it
        // in this list are not created here. The exception does not reach the caller, so a failed
        // create only shows up later as a missing table.
        try {
            TableUtils.createTable(connectionSource, DbStepsTarget.class);
            TableUtils.createTable(connectionSource, DbDeviceInfo.class);
            TableUtils.createTable(connectionSource, DbSleepRecord.class);
            TableUtils.createTable(connectionSource, DbActivityRecord.class);
            TableUtils.createTable(connectionSource, DbWeightRecord.class);
            TableUtils.createTable(connectionSource, DbMemberProfile.class);
            TableUtils.createTable(connectionSource, TestDbActivityRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The database version is 1 and this body is empty, so raising DATABASE_VERSION would call
     * this method but would not change any table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    /**
     * Returns true only when every clearTable call succeeds. The calls do not run in one
     * transaction, so when one throws, the tables cleared before it stay empty, the ones after it
     * keep their rows, and the method returns false.
     */
    public boolean ClearAllTable() {
        boolean result = false;

        try {
            // The member profile table is cleared first and the step-target table last, and the
            // test table is cleared after them.
            TableUtils.clearTable(DaoMemberProfile.getConnectionSource(), DbMemberProfile.class);
            TableUtils.clearTable(DaoWeightRecord.getConnectionSource(), DbWeightRecord.class);
            TableUtils.clearTable(DaoActivityRecord.getConnectionSource(), DbActivityRecord.class);
            TableUtils.clearTable(DaoSleepRecord.getConnectionSource(), DbSleepRecord.class);
            TableUtils.clearTable(DaoDeviceInfo.getConnectionSource(), DbDeviceInfo.class);
            TableUtils.clearTable(DaoStepsTarget.getConnectionSource(), DbStepsTarget.class);

            //For Test View Usage
            TableUtils.clearTable(DaoTestActivityRecord.getConnectionSource(), TestDbActivityRecord.class);

            result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /****************************************************
     *
     * MemberProfile
     *
     ****************************************************/
    public int InsertMemberProfile(DbMemberProfile dbMemberProfile, EditAction action) throws SQLException {
        // Returns -1 without writing when a profile with this memberID already exists. In that
        // case the name is written to the helper log together with SyncFlow.currentDeviceId.
        // Otherwise the action is stored on the profile and the result of create is returned.
        int result = -1;

        // The check uses memberID, not the entity's id, so two objects with different ids but the
        // same memberID count as duplicates.
        if (DaoMemberProfile.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + dbMemberProfile.name);
        } else {
            dbMemberProfile.isModify = action;
            result = DaoMemberProfile.create(dbMemberProfile);
        }
        return result;
    }

    /**
     * Any exception from InsertMemberProfile inside the loop leaves the batch and is rethrown to
     * the caller, so the members after the failing one are not inserted. Duplicates only make
     * InsertMemberProfile return -1, so they don't stop the loop.
     */
    public void InsertMemberProfile_callBatchTasks(final ArrayList<DbMemberProfile> updateArr, final EditAction action) throws Exception {
        // ORMLite's callBatchTasks runs the callable as one batch on the DAO's connection. It is
        // called on the activity-record DAO, which shares this helper's connection source with the
        // profile DAO.
        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (DbMemberProfile dbMemberProfile : updateArr) {
                    InsertMemberProfile(dbMemberProfile, action);
                }
                return null;
            }
        });
    }

    /**
     * Returns -1 when no profile has this memberID. Otherwise it returns the row count from
     * update, after storing the action on the object.
     */
    public int UpdateMemberProfile(DbMemberProfile dbMemberProfile, EditAction action) throws SQLException {
        int result = -1;

        if (DaoMemberProfile.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            dbMemberProfile.isModify = action;
            // ORMLite's update finds the row by the entity's id field, not by memberID, so the
            // object passed in must carry the stored profile's id. All its other columns overwrite
            // the stored ones.
            result = DaoMemberProfile.update(dbMemberProfile);
        }
        return result;
    }

    /**
     * Changes only the weight goal of the stored profile. The other columns are written back with
     * the values just read, so fields set on a caller's own profile object are not used.
     */
    public int UpdateWeightGoal(WeightGoal weightGoal, EditAction action) throws SQLException {
        int result = -1;

        if (DaoMemberProfile.queryForEq("memberID", weightGoal.memberID).size() > 0) {
            // Re-runs the same memberID query to fetch the stored profile. The size check just
            // above makes sure get(0) has a row.
            DbMemberProfile profile = DaoMemberProfile.queryForEq("memberID", weightGoal.memberID).get(0);
            // The action is stored on the WeightGoal object, not on the profile, so the profile's
            // own isModify flag is not changed by this call.
            weightGoal.isModify = action;
            profile.WeightGoal = weightGoal;
            result = DaoMemberProfile.update(profile);
        }
        return result;
    }

    /**
     * Returns -1 when no profile has this memberID, or when delete removes no row. delete matches
     * by the object's id, so an object whose id differs from the stored one removes nothing and
     * gets -1.
     */
    public int DeleteMemberProfile(DbMemberProfile dbMemberProfile) throws SQLException {
        int result = -1;

        if (DaoMemberProfile.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            if (DaoMemberProfile.delete(dbMemberProfile) > 0) {
                // Once the profile row is gone, the device, sleep, activity and weight rows with
                // the same memberID are deleted one table after another. Step-target rows are not
                // touched by this method.
                ArrayList<DbDeviceInfo> dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) DaoDeviceInfo.queryForEq("memberID", dbMemberProfile.memberID);
                DaoDeviceInfo.delete(dbDeviceInfoArr);
                ArrayList<DbSleepRecord> dbSleepRecordArr = (ArrayList<DbSleepRecord>) DaoSleepRecord.queryForEq("memberID", dbMemberProfile.memberID);
                DaoSleepRecord.delete(dbSleepRecordArr);
                ArrayList<DbActivityRecord> dbActivityRecordArr = (ArrayList<DbActivityRecord>) DaoActivityRecord.queryForEq("memberID", dbMemberProfile.memberID);
                DaoActivityRecord.delete(dbActivityRecordArr);
                ArrayList<DbWeightRecord> dbWeightRecordArr = (ArrayList<DbWeightRecord>) DaoWeightRecord.queryForEq("memberID", dbMemberProfile.memberID);
                // The value returned to the caller is the number of weight rows deleted, so a
                // member who had no weight records gives 0 even though the profile and other rows
                // were removed.
                result = DaoWeightRecord.delete(dbWeightRecordArr);
            }
        } else {
            HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + dbMemberProfile.name);
        }
        return result;
    }

    /**
     * Returns null, not an empty list, when the query throws. The stack trace is printed, so
     * callers must check for null.
     */
    public ArrayList<DbMemberProfile> getAllMemberProfile() {
        ArrayList<DbMemberProfile> memberProfiles = null;
        try {
            memberProfiles = (ArrayList<DbMemberProfile>) DaoMemberProfile.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return memberProfiles;
    }

    /****************************************************
     *
     * ActivityRecord
     *
     ****************************************************/
    public int InsertActivityRecord(DbActivityRecord dbActivityRecord, EditAction action) throws SQLException {
        // Returns -1 when the member has no profile (a Toast shows the memberID) or when a row
        // with the same memberID and timestamp already exists. Otherwise it returns create's row
        // count after linking the stored profile and storing the action.
        int result = -1;
        if (DaoMemberProfile.queryForEq("memberID", dbActivityRecord.memberID).size() > 0) {
            // The stored profile is put into the record's dbMemberProfile field before create, so
            // the foreign reference written with the row points at the stored profile.
            dbActivityRecord.dbMemberProfile = DaoMemberProfile.queryForEq("memberID", dbActivityRecord.memberID).get(0);
            HashMap<String, Object> param = new HashMap<>();
            param.put("memberID", dbActivityRecord.memberID);
            param.put("timestamp", dbActivityRecord.timestamp);
            // memberID plus timestamp works as the record's natural key. For example, a second
            // record for member 7 at the same timestamp is skipped even when its steps differ.
            if (DaoActivityRecord.queryForFieldValues(param).size() > 0) {
                result = -1;
            } else {
                dbActivityRecord.isModify = action;
                result = DaoActivityRecord.create(dbActivityRecord);
            }
        } else {
            // Toast needs mCtx, so this path depends on the constructor having completed.
            Toast.makeText(mCtx, "Who is " + dbActivityRecord.memberID, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Every record in the list is linked to the profile looked up from the first record's
     * memberID, so callers must pass records of a single member. An empty list returns at once
     * without opening a batch.
     */
    public void InsertActivityRecord_callBatchTasks(final ArrayList<DbActivityRecord> updateArr, final EditAction action) throws Exception {
        if (updateArr.size() == 0) return;

        //For Optimize Usage
        DbActivityRecord dbActivityRecord = updateArr.get(0);
        DbMemberProfile dbMemberProfile;

        // The profile is fetched once before the batch instead of once per record. An unknown
        // member shows a Toast and writes nothing for the whole list.
        if (DaoMemberProfile.queryForEq("memberID", dbActivityRecord.memberID).size() > 0) {
            dbMemberProfile = DaoMemberProfile.queryForEq("memberID", dbActivityRecord.memberID).get(0);
        } else {
            Toast.makeText(mCtx, "Who is " + dbActivityRecord.memberID, Toast.LENGTH_SHORT).show();
            return;
        }

        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {

                // Duplicates of memberID and timestamp are skipped one by one, so a list with
                // three new records and two stored ones creates three rows. Nothing tells the
                // caller how many were skipped.
                for (DbActivityRecord dbActivityRecord : updateArr) {
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("memberID", dbActivityRecord.memberID);
                    param.put("timestamp", dbActivityRecord.timestamp);
                    if (DaoActivityRecord.queryForFieldValues(param).size() > 0) {
                        continue;
                    } else {
                        // The profile found before the batch is used for every record, so a record
                        // whose memberID differs from the first record's still gets the first
                        // member's profile.
                        dbActivityRecord.dbMemberProfile = dbMemberProfile;
                        dbActivityRecord.isModify = action;
                        DaoActivityRecord.create(dbActivityRecord);
                    }
                }
                return null;
            }
        });

    }

    /**
     * Returns update's row count when a row with this memberID and timestamp exists. Otherwise it
     * returns whatever InsertActivityRecord returns, which is -1 for an unknown member.
     */
    public int UpdateActivityRecord(DbActivityRecord dbActivityRecord, EditAction action) throws SQLException {
        int result = -1;
        // The update runs only when a row with this memberID and timestamp already exists. Any other
        // case goes to InsertActivityRecord, which always stores the modify flag whatever action
        // was passed.
        HashMap<String, Object> param = new HashMap<>();
        param.put("memberID", dbActivityRecord.memberID);
        param.put("timestamp", dbActivityRecord.timestamp);

        if (DaoActivityRecord.queryForFieldValues(param).size() > 0) {
            dbActivityRecord.isModify = action;
            // ORMLite's update matches on the entity's id field, not on memberID and timestamp, so
            // the passed object must carry the stored row's id for the matching row to change.
            result = DaoActivityRecord.update(dbActivityRecord);
        } else {
            result = InsertActivityRecord(dbActivityRecord, EditAction.modify);
        }
        return result;
    }


    /**
     * Returns null if the query throws, after printing the stack trace.
     */
    public ArrayList<DbActivityRecord> getAllActivityRecord() {
        ArrayList<DbActivityRecord> r = null;
        try {
            r = (ArrayList<DbActivityRecord>) DaoActivityRecord.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * True only when the member has a profile and a stored row matches memberID, timestamp, steps,
     * distance and calories all together. A row with the same time but a different step count
     * gives false.
     */
    public boolean isAlreadyInActivityRecord(DbActivityRecord dbActivityRecord) throws SQLException {
        boolean result = false;

        if (DaoMemberProfile.queryForEq("memberID", dbActivityRecord.memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;

            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", dbActivityRecord.memberID).and().eq("timestamp", dbActivityRecord.timestamp).
                    and().eq("steps", dbActivityRecord.steps).and().eq("distance", dbActivityRecord.distance).
                    and().eq("calories", dbActivityRecord.calories);
            //***********************
            ArrayList<DbActivityRecord> dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();

            // An empty list and a null list both leave the result false.
            if (dbActivityRecordArr != null && dbActivityRecordArr.size() != 0)
                result = true;
        }

        return result;
    }

    //Query Order : Newer ==> Older
    public ArrayList<DbActivityRecord> QueryActivityRecord(long memberID) throws SQLException {
        // Returns null when the member has no profile, and an empty list when the profile exists
        // but has no activity rows, so callers can tell the two apart. Rows with any isModify
        // value, delete included, are returned.
        ArrayList<DbActivityRecord> dbActivityRecordArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;
    }

    //Query Order : Newer ==> Older
    public ArrayList<DbActivityRecord> QueryActivityRecordWithModify(long memberID) throws SQLException {
        // Returns only the rows whose isModify equals EditAction.modify, newest first, or null for
        // an unknown member.
        ArrayList<DbActivityRecord> dbActivityRecordArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("isModify", EditAction.modify);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;
    }

    /**
     * SQL BETWEEN includes both ends, so rows stamped exactly at startTimeStamp or endTimeStamp
     * are returned. The order is oldest first, and rows flagged delete are not filtered out.
     */
    public ArrayList<DbActivityRecord> QueryActivityRecord_WithTimeStamp(long memberID, Date startTimeStamp, Date endTimeStamp) throws SQLException {

        ArrayList<DbActivityRecord> dbActivityRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", true);
            where = queryBuilder.where();
            where.between("timestamp", startTimeStamp, endTimeStamp).and().eq("memberID", memberID);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;

    }

    /**
     * Same filter as QueryActivityRecord_WithTimeStamp, with the order reversed to newest first.
     */
    public ArrayList<DbActivityRecord> QueryActivityRecord_WithTimeStamp_OrderInverse(long memberID, Date startTimeStamp, Date endTimeStamp) throws SQLException {

        ArrayList<DbActivityRecord> dbActivityRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", startTimeStamp, endTimeStamp).and().eq("memberID", memberID);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;

    }

    public ArrayList<DbActivityRecord> QueryActivityRecordByOneDate(DbMemberProfile dbMemberProfile, Date date) throws SQLException {

        ArrayList<DbActivityRecord> dbActivityRecordArr = null;

        // The guard checks for activity rows of this member, not for a profile, so it returns null
        // both for an unknown member and for a member with no activity rows at all.
        if (DaoActivityRecord.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //*** for timestamp to ms ***
            Date startDate = new Date(date.getTime());
            Date endDate = new Date(date.getTime());
            //***************************
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", startDate, endDate).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;

    }

    /**
     * Looks searchDays on both sides of searchDate. For example, searchDays 7 gives the bounds
     * FitUtils.addDays(searchDate, -7) and FitUtils.addDays(searchDate, 7). Rows flagged delete
     * are left out and the newest come first.
     */
    public ArrayList<DbActivityRecord> QueryActivityRecordByDetailTrend(DbMemberProfile dbMemberProfile, int searchDays, Date searchDate) throws SQLException {

        ArrayList<DbActivityRecord> dbActivityRecordArr = null;

        // Like the one-date query, this returns null when the member has no activity rows, whether
        // or not a profile exists.
        if (DaoActivityRecord.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbActivityRecord, Integer> queryBuilder;
            Where<DbActivityRecord, Integer> where;
            queryBuilder = DaoActivityRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", FitUtils.addDays(searchDate, -searchDays), FitUtils.addDays(searchDate, searchDays)).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbActivityRecordArr = (ArrayList<DbActivityRecord>) queryBuilder.query();
        }
        return dbActivityRecordArr;

    }

    /****************************************************
     *
     * DeviceInfo
     *
     ****************************************************/
    public int AddDeviceInfo(DbDeviceInfo dbDeviceInfo, EditAction action) throws SQLException {
        return InsertNewDeviceInfo(dbDeviceInfo, EditAction.modify);
    }

    /**
     * Unlike InsertDeviceInfo, this does not check for an existing row with the same MAC address,
     * so calling it twice stores two rows for one device.
     */
    public int InsertNewDeviceInfo(DbDeviceInfo dbDeviceInfo, EditAction action) throws SQLException {
        int result = -1;
        if (DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).size() > 0) {
            dbDeviceInfo.dbMemberProfile = DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).get(0);
            dbDeviceInfo.isModify = action;
            result = DaoDeviceInfo.create(dbDeviceInfo);
        } else {
            Toast.makeText(mCtx, "Who is " + dbDeviceInfo.memberID, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Returns -1 for an unknown member (with a Toast) or when a row with this memberID and
     * macaddress already exists. Otherwise it returns create's row count after linking the profile
     * and storing the action.
     */
    public int InsertDeviceInfo(DbDeviceInfo dbDeviceInfo, EditAction action) throws SQLException {
        int result = -1;
        if (DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).size() > 0) {
            dbDeviceInfo.dbMemberProfile = (DbMemberProfile) DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).get(0);
            HashMap<String, Object> param = new HashMap<>();
            param.put("memberID", dbDeviceInfo.memberID);
            param.put("macaddress", dbDeviceInfo.macAddress);
            if (DaoDeviceInfo.queryForFieldValues(param).size() > 0) {
                result = -1;
            } else {
                dbDeviceInfo.isModify = action;
                result = DaoDeviceInfo.create(dbDeviceInfo);
            }
        } else {
            Toast.makeText(mCtx, "Who is " + dbDeviceInfo.memberID, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Runs InsertDeviceInfo for each device inside one batch on the activity-record DAO. Duplicate
     * MAC addresses are skipped, and the first exception stops the batch and reaches the caller.
     */
    public void InsertDeviceInfo_callBatchTasks(final ArrayList<DbDeviceInfo> updateArr, final EditAction action) throws Exception {
        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (DbDeviceInfo dbDeviceInfo : updateArr) {
                    InsertDeviceInfo(dbDeviceInfo, action);
                }
                return null;
            }
        });
    }

    /**
     * The match here uses memberID plus deviceType, while InsertDeviceInfo matches on memberID
     * plus macaddress. So a second device of an already stored type goes to update, not insert,
     * and the update changes the row whose id the object carries.
     */
    public int UpdateDeviceInfo(DbDeviceInfo dbDeviceInfo, EditAction action) throws SQLException {
        int result = -1;

        HashMap<String, Object> param = new HashMap<>();
        param.put("memberID", dbDeviceInfo.memberID);
        param.put("deviceType", dbDeviceInfo.deviceType);


        if (DaoDeviceInfo.queryForFieldValues(param).size() > 0) {
            // The profile is read without a size check, so this relies on a profile existing for
            // any memberID that already has a device row.
            dbDeviceInfo.dbMemberProfile = (DbMemberProfile) DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).get(0);
            dbDeviceInfo.isModify = action;
            result = DaoDeviceInfo.update(dbDeviceInfo);
        } else {
            // With no stored device of this type, InsertDeviceInfo stores the row with the modify
            // flag, or returns -1 if the MAC address is already stored for this member.
            result = InsertDeviceInfo(dbDeviceInfo, EditAction.modify);
        }


        return result;
    }


    /**
     * Deletes by the object's id field, and only when the member has a profile. An unknown member
     * shows a Toast and no row is deleted.
     */
    public int DeleteDeviceInfo(DbDeviceInfo dbDeviceInfo) throws SQLException {
        if (DaoMemberProfile.queryForEq("memberID", dbDeviceInfo.memberID).size() > 0) {
            DaoDeviceInfo.delete(dbDeviceInfo);
        } else {
            Toast.makeText(mCtx, "Who is " + dbDeviceInfo.productLine, Toast.LENGTH_SHORT).show();
        }
        return -1;
    }

    /**
     * Returns null if the query throws.
     */
    public ArrayList<DbDeviceInfo> getAllDeviceInfo() {
        ArrayList<DbDeviceInfo> deviceInfoArr = null;
        try {
            deviceInfoArr = (ArrayList<DbDeviceInfo>) DaoDeviceInfo.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deviceInfoArr;
    }

    /**
     * Returns every device row of the member, with no ordering and no isModify filter, or null
     * when the member has no profile.
     */
    public ArrayList<DbDeviceInfo> QueryDeviceInfo(long memberID) throws SQLException {
        ArrayList<DbDeviceInfo> dbDeviceInfoArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID);

            //***********************
            dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) queryBuilder.query();
        }
        return dbDeviceInfoArr;
    }

    /**
     * Only rows flagged modify are returned. This is the set of device changes that have not been
     * cleared back to another state.
     */
    public ArrayList<DbDeviceInfo> QueryDeviceInfoWithModify(long memberID) throws SQLException {
        ArrayList<DbDeviceInfo> dbDeviceInfoArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("isModify", EditAction.modify);

            //***********************
            dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) queryBuilder.query();
        }
        return dbDeviceInfoArr;
    }

    /**
     * Only rows flagged delete are returned. Rows stay in the table with this flag until someone
     * removes them.
     */
    public ArrayList<DbDeviceInfo> QueryDeviceInfoWithDelete(long memberID) throws SQLException {
        ArrayList<DbDeviceInfo> dbDeviceInfoArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("isModify", EditAction.delete);

            //***********************
            dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) queryBuilder.query();
        }
        return dbDeviceInfoArr;
    }

    /**
     * Leaves out rows flagged delete, so this is the member's active device list.
     */
    public ArrayList<DbDeviceInfo> QueryDeviceInfoNotDelete(long memberID) throws SQLException {
        ArrayList<DbDeviceInfo> dbDeviceInfoArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) queryBuilder.query();
        }
        return dbDeviceInfoArr;
    }

    /**
     * Filters by member and MAC address and leaves out delete-flagged rows. More than one row can
     * come back, because InsertNewDeviceInfo does not check MAC addresses.
     */
    public ArrayList<DbDeviceInfo> QueryDeviceInfo_with_MacAddress(long memberID, String macAddress) throws SQLException {
        ArrayList<DbDeviceInfo> dbDeviceInfoArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("macaddress", macAddress).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbDeviceInfoArr = (ArrayList<DbDeviceInfo>) queryBuilder.query();
        }
        return dbDeviceInfoArr;
    }

    /**
     * queryForFirst is used without an orderBy, so when a member has several devices of one type,
     * which row comes back depends on SQLite's row order. null means either no profile or no
     * device of that type.
     */
    public DbDeviceInfo QueryFirstDeviceInfo_for_type(long memberID, DeviceType type) throws SQLException {
        DbDeviceInfo dbDeviceInfo = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbDeviceInfo, Integer> queryBuilder;
            Where<DbDeviceInfo, Integer> where;
            queryBuilder = DaoDeviceInfo.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("deviceType", type);

            //***********************
            dbDeviceInfo = queryBuilder.queryForFirst();
        }
        return dbDeviceInfo;
    }

    /****************************************************
     *
     * SleepRecord
     *
     ****************************************************/
    public int InsertSleepRecord(DbSleepRecord dbSleepRecord, EditAction action) throws SQLException {
        // Returns -1 for an unknown member (with a Toast) or when a sleep row with this memberID
        // and timestamp already exists. Otherwise it returns create's row count after linking the
        // profile and storing the action.
        int result = -1;
        if (DaoMemberProfile.queryForEq("memberID", dbSleepRecord.memberID).size() > 0) {
            dbSleepRecord.dbMemberProfile = (DbMemberProfile) DaoMemberProfile.queryForEq("memberID", dbSleepRecord.memberID).get(0);
            HashMap<String, Object> param = new HashMap<>();
            param.put("memberID", dbSleepRecord.memberID);
            param.put("timestamp", dbSleepRecord.timestamp);
            if (DaoSleepRecord.queryForFieldValues(param).size() > 0) {
                result = -1;
            } else {
                dbSleepRecord.isModify = action;
                result = DaoSleepRecord.create(dbSleepRecord);
            }
        } else {
            Toast.makeText(mCtx, "Who is " + dbSleepRecord.memberID, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Runs InsertSleepRecord for each record inside one batch on the activity-record DAO.
     * Duplicate timestamps are skipped without notice, and an exception stops the remaining
     * records.
     */
    public void InsertSleepRecord_callBatchTasks(final ArrayList<DbSleepRecord> updateArr, final EditAction action) throws Exception {
        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (DbSleepRecord dbSleepRecord : updateArr) {
                    InsertSleepRecord(dbSleepRecord, action);
                }
                return null;
            }
        });
    }

    /**
     * The parameter has the same name as the entity class, so inside this method
     * DbSleepRecord.memberID and DbSleepRecord.timestamp read fields of the argument, not static
     * members of the class.
     */
    public int UpdateSleepRecord(DbSleepRecord DbSleepRecord, EditAction action) throws SQLException {
        int result = -1;

        HashMap<String, Object> param = new HashMap<>();
        param.put("memberID", DbSleepRecord.memberID);
        param.put("timestamp", DbSleepRecord.timestamp);


        // The update runs only when (memberID, timestamp) match a stored row. Otherwise
        // the record goes to InsertSleepRecord with the modify flag.
        if (DaoSleepRecord.queryForFieldValues(param).size() > 0) {
            DbSleepRecord.isModify = action;
            // update matches on the entity's id field, so the argument must carry the stored row's
            // id.
            result = DaoSleepRecord.update(DbSleepRecord);
        } else {
            result = InsertSleepRecord(DbSleepRecord, EditAction.modify);
        }

        return result;
    }

    /**
     * Returns null if the query throws.
     */
    public ArrayList<DbSleepRecord> getAllSleepRecord() {
        ArrayList<DbSleepRecord> r = null;
        try {
            r = (ArrayList<DbSleepRecord>) DaoSleepRecord.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * True only when the member has a profile and a stored sleep row matches memberID, timestamp
     * and score together.
     */
    public boolean isAlreadyInSleepRecord(DbSleepRecord DbSleepRecord) throws SQLException {
        boolean result = false;

        if (DaoMemberProfile.queryForEq("memberID", DbSleepRecord.memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;

            queryBuilder = DaoSleepRecord.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", DbSleepRecord.memberID).and().eq("timestamp", DbSleepRecord.timestamp).
                    and().eq("score", DbSleepRecord.score);
            //***********************
            ArrayList<DbSleepRecord> dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();

            if (dbSleepRecordArr != null && dbSleepRecordArr.size() != 0)
                result = true;
        }

        return result;
    }

    //Query Order : Newer ==> Older
    public ArrayList<DbSleepRecord> QuerySleepRecord(long memberID) throws SQLException {
        // Newest first, with all isModify values included. Returns null when the member has no
        // profile, and an empty list when the member has no sleep rows.
        ArrayList<DbSleepRecord> dbSleepRecordArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;
            queryBuilder = DaoSleepRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID);

            //***********************
            dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();
        }
        return dbSleepRecordArr;
    }

    //Query Order : Newer ==> Older
    public ArrayList<DbSleepRecord> QuerySleepRecordWithModify(long memberID) throws SQLException {
        // Only sleep rows flagged modify, newest first, or null for an unknown member.
        ArrayList<DbSleepRecord> dbSleepRecordArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;
            queryBuilder = DaoSleepRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("isModify", EditAction.modify);

            //***********************
            dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();
        }
        return dbSleepRecordArr;
    }

    /**
     * Both ends are inclusive, the order is oldest first, and rows flagged delete are included.
     */
    public ArrayList<DbSleepRecord> QuerySleepRecord_WithTimeStamp(long memberID, Date startTimeStamp, Date endTimeStamp) throws SQLException {

        ArrayList<DbSleepRecord> dbSleepRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;
            queryBuilder = DaoSleepRecord.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", true);
            where = queryBuilder.where();
            where.between("timestamp", startTimeStamp, endTimeStamp).and().eq("memberID", memberID);

            //***********************
            dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();
        }
        return dbSleepRecordArr;

    }

    /**
     * Returns at most two rows: the earliest and the latest sleep record in the range. For rows at
     * 22:00, 02:00 and 06:00 it returns the 22:00 and 06:00 rows, and a single row in range comes
     * back once. For an unknown member the result is null, not an empty list.
     */
    public ArrayList<DbSleepRecord> QuerySleepRecord_WithTimeStamp_GetFirstAndLast(long memberID, Date startTimeStamp, Date endTimeStamp) throws SQLException {
        ArrayList<DbSleepRecord> dbSleepRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            dbSleepRecordArr = new ArrayList<>();
            DbSleepRecord leftSideSleepRecord;
            DbSleepRecord rightSideSleepRecord;

            // Two queries with the same filter and opposite orders each take one row, so the whole
            // range is never loaded.
            leftSideSleepRecord = DaoSleepRecord.queryBuilder().orderBy("timestamp", true).where().between("timestamp", startTimeStamp, endTimeStamp).and().eq("memberID", memberID).queryForFirst();
            rightSideSleepRecord = DaoSleepRecord.queryBuilder().orderBy("timestamp", false).where().between("timestamp", startTimeStamp, endTimeStamp).and().eq("memberID", memberID).queryForFirst();

            if (leftSideSleepRecord != null)
                dbSleepRecordArr.add(leftSideSleepRecord);
            // Both queries use the same filter, so when the left row is null the right one is too.
            // Comparing ids keeps a lone record from being added twice.
            if (leftSideSleepRecord != null && !DaoSleepRecord.extractId(leftSideSleepRecord).equals(DaoSleepRecord.extractId(rightSideSleepRecord))) {
                dbSleepRecordArr.add(rightSideSleepRecord);
            }
        }
        return dbSleepRecordArr;

    }

    public ArrayList<DbSleepRecord> QuerySleepRecordByOneDate(DbMemberProfile dbMemberProfile, Date date) throws SQLException {

        ArrayList<DbSleepRecord> dbSleepRecordArr = null;

        // Returns null when the member has no sleep rows at all, even if a profile exists.
        if (DaoSleepRecord.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;
            queryBuilder = DaoSleepRecord.queryBuilder();
            //*** for timestamp to ms ***
            Date startDate = new Date(date.getTime() - (24 * 60 * 60 * 1000));
            // The window runs from 21:00:00 on the day before date to 21:00:00 on date itself. For
            // a date of 08:00, the start is date minus 86,400,000 ms moved to 21:00 of that
            // earlier day, and the end is 21:00 on the day of date. Both bounds use the default
            // time zone.
            Date endDate = new Date(date.getTime());

            //系統以晚上9點為分隔進行資料區段統計
            startDate.setHours(21);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            endDate.setHours(21);
            endDate.setMinutes(0);
            endDate.setSeconds(0);

            //****** Query Builder ******** Order:Older => Newer
            queryBuilder.orderBy("timestamp", true);
            where = queryBuilder.where();
            where.between("timestamp", startDate, endDate).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();
        }
        return dbSleepRecordArr;
    }

    /**
     * Covers searchDays on each side of searchDate. For example, searchDays 3 gives
     * FitUtils.addDays(searchDate, -3) to FitUtils.addDays(searchDate, 3). Rows flagged delete are
     * left out and the newest come first. Returns null when the member has no sleep rows.
     */
    public ArrayList<DbSleepRecord> QuerySleepRecordByDetailTrend(DbMemberProfile dbMemberProfile, int searchDays, Date searchDate) throws SQLException {

        ArrayList<DbSleepRecord> dbSleepRecordArr = null;

        if (DaoSleepRecord.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbSleepRecord, Integer> queryBuilder;
            Where<DbSleepRecord, Integer> where;
            queryBuilder = DaoSleepRecord.queryBuilder();

            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", FitUtils.addDays(searchDate, -searchDays), FitUtils.addDays(searchDate, searchDays)).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbSleepRecordArr = (ArrayList<DbSleepRecord>) queryBuilder.query();
        }
        return dbSleepRecordArr;

    }

    /****************************************************
     *
     * StepsTarget
     *
     ****************************************************/
    public int InsertStepsTarget(DbStepsTarget dbStepsTarget, EditAction action) throws SQLException {
        // The duplicate key for step targets is memberID plus date. Returns -1 for an unknown
        // member (with a Toast) or an existing target on that date. Otherwise it returns create's
        // row count.
        int result = -1;
        if (DaoMemberProfile.queryForEq("memberID", dbStepsTarget.memberID).size() > 0) {
            dbStepsTarget.dbMemberProfile = (DbMemberProfile) DaoMemberProfile.queryForEq("memberID", dbStepsTarget.memberID).get(0);
            HashMap<String, Object> param = new HashMap<>();
            param.put("memberID", dbStepsTarget.memberID);
            param.put("date", dbStepsTarget.date);
            if (DaoStepsTarget.queryForFieldValues(param).size() > 0) {
                result = -1;
            } else {
                dbStepsTarget.isModify = action;
                result = DaoStepsTarget.create(dbStepsTarget);
            }
        } else {
            Toast.makeText(mCtx, "Who is " + dbStepsTarget.memberID, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Runs InsertStepsTarget for each target inside one batch on the activity-record DAO. An
     * exception stops the targets after it.
     */
    public void InsertStepsTarget_callBatchTasks(final ArrayList<DbStepsTarget> updateArr, final EditAction action) throws Exception {
        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (DbStepsTarget dbStepsTarget : updateArr) {
                    InsertStepsTarget(dbStepsTarget, action);
                }
                return null;
            }
        });
    }

    /**
     * Returns update's row count when a target with this memberID and date exists, matched for the
     * write by the object's id. Otherwise it inserts the target with the modify flag.
     */
    public int UpdateStepsTarget(DbStepsTarget dbStepsTarget, EditAction action) throws SQLException {
        int result = -1;
        HashMap<String, Object> param = new HashMap<>();
        param.put("memberID", dbStepsTarget.memberID);
        param.put("date", dbStepsTarget.date);

        if (DaoStepsTarget.queryForFieldValues(param).size() > 0) {
            dbStepsTarget.isModify = action;
            result = DaoStepsTarget.update(dbStepsTarget);
        } else {
            result = InsertStepsTarget(dbStepsTarget, EditAction.modify);
        }

        return result;
    }

    /**
     * Returns null if the query throws.
     */
    public ArrayList<DbStepsTarget> getAllStepsTarget() {
        ArrayList<DbStepsTarget> stepsArr = null;
        try {
            stepsArr = (ArrayList<DbStepsTarget>) DaoStepsTarget.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return stepsArr;
    }

    /**
     * Every step target of the member, in no set order, or null when the member has no profile.
     */
    public ArrayList<DbStepsTarget> QueryStepsTarget(long memberID) throws SQLException {
        ArrayList<DbStepsTarget> dbStepsTargetArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbStepsTarget, Integer> queryBuilder;
            Where<DbStepsTarget, Integer> where;
            queryBuilder = DaoStepsTarget.queryBuilder();
            //****** Query Builder ********
            where = queryBuilder.where();
            where.eq("memberID", memberID);

            //***********************
            dbStepsTargetArr = (ArrayList<DbStepsTarget>) queryBuilder.query();
        }
        return dbStepsTargetArr;
    }

    //Query Order : Newer ==> Older
    public ArrayList<DbStepsTarget> QueryStepsTargetWithModify(long memberID) throws SQLException {
        // Only targets flagged modify, ordered by the timestamp column, newest first.
        ArrayList<DbStepsTarget> dbStepsTargetArr = null;
        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbStepsTarget, Integer> queryBuilder;
            Where<DbStepsTarget, Integer> where;
            queryBuilder = DaoStepsTarget.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().eq("isModify", EditAction.modify);

            //***********************
            dbStepsTargetArr = (ArrayList<DbStepsTarget>) queryBuilder.query();
        }
        return dbStepsTargetArr;
    }

    //Query Order : Newer ==> Older
    public DbStepsTarget QueryStepsTarget_BeforeTimeStamp(long memberID, Date endTimeStamp) throws SQLException {
        // Picks the newest target whose time falls in the 365 days ending at endTimeStamp. For
        // example, an endTimeStamp on 10 March looks back to FitUtils.addDays(endTimeStamp, -365).
        // Returns null when nothing falls in that window or the member has no profile.
        DbStepsTarget dbStepsTarget = null;

        if (DaoMemberProfile.queryForEq("memberID", memberID).size() > 0) {
            QueryBuilder<DbStepsTarget, Integer> queryBuilder;
            Where<DbStepsTarget, Integer> where;
            queryBuilder = DaoStepsTarget.queryBuilder();
            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.eq("memberID", memberID).and().between("timeStamp", FitUtils.addDays(endTimeStamp, -365), endTimeStamp);
            //***********************
            dbStepsTarget = queryBuilder.queryForFirst();
        }
        return dbStepsTarget;
    }

    /****************************************************
     *
     * WeightRecord
     *
     ****************************************************/
    public int InsertWeightRecord(DbWeightRecord dbWeightRecord, EditAction action) throws SQLException {
        // Returns -1 for an unknown member or when a weight row with this memberID and the
        // truncated timestamp exists. An unknown member is written to the helper log instead of
        // shown in a Toast.
        int result = -1;

        // Truncate the timestamp to whole seconds
        dbWeightRecord.timestamp = new Date(dbWeightRecord.timestamp.getTime() / 1000 * 1000);

        if (DaoMemberProfile.queryForEq("memberID", dbWeightRecord.memberID).size() > 0) {
            //*************************************
            //****** Insert Weight Record ******
            //*************************************
            //Set DbForeignKey Issue
            dbWeightRecord.dbMemberProfile = (DbMemberProfile) DaoMemberProfile.queryForEq("memberID", dbWeightRecord.memberID).get(0);
            // The duplicate check uses the truncated value, so two readings in the same second
            // count as one. The first one stored wins.
            HashMap<String, Object> param = new HashMap<>();
            param.put("memberID", dbWeightRecord.memberID);
            param.put("timestamp", dbWeightRecord.timestamp);
            if (DaoWeightRecord.queryForFieldValues(param).size() > 0) {
                result = -1;
            } else {
                dbWeightRecord.isModify = action;
                result = DaoWeightRecord.create(dbWeightRecord);
            }
        } else {
            HelperUtil.AddLog(SyncFlow.currentDeviceId, "Who is " + dbWeightRecord.memberID);
        }

        return result;
    }

    /**
     * Runs InsertWeightRecord for each record inside one batch on the activity-record DAO. Each
     * record's timestamp is truncated as it goes, and an exception stops the rest.
     */
    public void InsertWeightRecord_callBatchTasks(final ArrayList<DbWeightRecord> updateArr, final EditAction action) throws Exception {
        DaoActivityRecord.callBatchTasks(new Callable() {
            @Override
            public Object call() throws Exception {
                for (DbWeightRecord dbWeightRecord : updateArr) {
                    InsertWeightRecord(dbWeightRecord, action);
                }
                return null;
            }
        });
    }

    public int UpdateWeightRecord(DbWeightRecord dbWeightRecord, EditAction action) throws SQLException {
        int result = -1;

        // Truncate the timestamp to whole seconds
        dbWeightRecord.timestamp = new Date(dbWeightRecord.timestamp.getTime() / 1000 * 1000);

        // The key is memberID plus the truncated timestamp. For example, 12:00:05.900 and
        // 12:00:05.100 both look up 12:00:05.000.
        HashMap<String, Object> param = new HashMap<>();
        param.put("memberID", dbWeightRecord.memberID);
        param.put("timestamp", dbWeightRecord.timestamp);

        // The lookup uses the timestamp truncated to whole seconds, the same way InsertWeightRecord
        // stores it.
        if (DaoWeightRecord.queryForFieldValues(param).size() > 0) {
            dbWeightRecord.isModify = action;
            // update matches on the entity's id field, so the argument must carry the stored row's
            // id, and the truncated timestamp is written with it.
            result = DaoWeightRecord.update(dbWeightRecord);
        } else {
            result = InsertWeightRecord(dbWeightRecord, EditAction.modify);
        }

        return result;
    }

    /**
     * Returns null if the query throws.
     */
    public ArrayList<DbWeightRecord> getAllWeightRecord() {
        ArrayList<DbWeightRecord> r = null;
        try {
            r = (ArrayList<DbWeightRecord>) DaoWeightRecord.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return r;
    }

    /**
     * Covers searchDays on each side of searchDate, newest first, with delete-flagged rows left
     * out. Unlike the activity and sleep trend queries, this one returns null only when the member
     * has no profile.
     */
    public ArrayList<DbWeightRecord> QueryWeightRecordByTrend(DbMemberProfile dbMemberProfile, int searchDays, Date searchDate) throws SQLException {

        ArrayList<DbWeightRecord> dbWeightRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbWeightRecord, Integer> queryBuilder;
            Where<DbWeightRecord, Integer> where;
            queryBuilder = DaoWeightRecord.queryBuilder();

            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", FitUtils.addDays(searchDate, -searchDays), FitUtils.addDays(searchDate, searchDays)).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbWeightRecordArr = (ArrayList<DbWeightRecord>) queryBuilder.query();
        }
        return dbWeightRecordArr;

    }

    /**
     * Covers local midnight to 23:59:59 of the day that date falls on, newest first, without
     * delete-flagged rows. Unlike the activity version, the guard checks for a profile.
     */
    public ArrayList<DbWeightRecord> QueryWeightRecordByOneDate(DbMemberProfile dbMemberProfile, Date date) throws SQLException {

        ArrayList<DbWeightRecord> dbWeightRecordArr = null;

        if (DaoMemberProfile.queryForEq("memberID", dbMemberProfile.memberID).size() > 0) {
            QueryBuilder<DbWeightRecord, Integer> queryBuilder;
            Where<DbWeightRecord, Integer> where;
            queryBuilder = DaoWeightRecord.queryBuilder();
            //*** for timestamp to ms ***
            Date startDate = new Date(date.getTime());
            Date endDate = new Date(date.getTime());

            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            //****** Query Builder ********
            queryBuilder.orderBy("timestamp", false);
            where = queryBuilder.where();
            where.between("timestamp", startDate, endDate).and().eq("memberID", dbMemberProfile.memberID).and().not().eq("isModify", EditAction.delete);

            //***********************
            dbWeightRecordArr = (ArrayList<DbWeightRecord>) queryBuilder.query();
        }
        return dbWeightRecordArr;

    }

    /****************************************************
     *
     * Query Raw Data
     *
     ****************************************************/
    //============================
    // ActivityRecord
    //============================
    public ArrayList<DbActivityRecord> QueryLastActivityRecordByMemberId(long memberId) throws SQLException {
        // Groups the member's rows by calendar day and selects max(timestamp) beside the other
        // columns. SQLite then takes the bare columns from the row holding that maximum, so each
        // day gives its latest record. For example, rows at 08:00 and 20:00 on one day give only
        // the 20:00 row. memberId is a long, so %s prints digits only.
        String query = String.format("select date(timestamp), max(timestamp), * from tbActivityRecord where memberID = %s and isModify != 'delete' group by date(timestamp)",
                memberId);

        // The first two result columns are date(timestamp) and max(timestamp), followed by every
        // table column. The mapper receives the rows in that layout.
        GenericRawResults<DbActivityRecord> rawResults = DaoActivityRecord.queryRaw(query, DbActivityRecordRowMapper);

        // getResults reads all rows into a list and closes the raw results.
        ArrayList<DbActivityRecord> results = (ArrayList<DbActivityRecord>) rawResults.getResults();

        return results;
    }

    //============================
    // SleepRecord
    //============================
    public ArrayList<DbSleepRecord> QueryLastSleepRecordByMemberId(long memberId) throws SQLException {
        // Same per-day latest-row query as the activity version, run on the sleep table. Days are
        // split at midnight here, not at the 21:00 boundary used by QuerySleepRecordByOneDate.
        String query = String.format("select date(timestamp), max(timestamp), * from tbSleepRecord where memberID = %s and isModify != 'delete' group by date(timestamp)",
                memberId);

        GenericRawResults<DbSleepRecord> rawResults = DaoSleepRecord.queryRaw(query, DbSleepRecordRowMapper);

        ArrayList<DbSleepRecord> results = (ArrayList<DbSleepRecord>) rawResults.getResults();

        return results;
    }

    //============================
    // WeightRecord
    //============================
    public ArrayList<DbWeightRecord> QueryLastWeightRecordByMemberId(long memberId) throws SQLException {
        // Same per-day latest-row query run on the weight table, so a day with several weigh-ins
        // gives only the last one.
        String query = String.format("select date(timestamp), max(timestamp), * from tbWeightRecord where memberID = %s and isModify != 'delete' group by date(timestamp)",
                memberId);

        GenericRawResults<DbWeightRecord> rawResults = DaoWeightRecord.queryRaw(query, DbWeightRecordRowMapper);

        ArrayList<DbWeightRecord> results = (ArrayList<DbWeightRecord>) rawResults.getResults();

        return results;
    }

    /**
     * Works like QueryLastWeightRecordByMemberId limited to one month. For example, year 2024 and
     * month 12 give a range from 2024-12-01 to date('2024-12-01', '+1 month', '-1 day'), which
     * SQLite works out as 2024-12-31.
     */
    public ArrayList<DbWeightRecord> QueryLastWeightRecordByMemberIdAndMonth(long memberId, int year, int month) throws SQLException {
        String format = "%04d-%02d";

        // Both dates use the "%04d-%02d" prefix. For example, year 2024 and month 3 give between
        // date('2024-03-01') and date('2024-03-01', '+1 month', '-1 day'). The month is printed as given, so it has to
        // be 1-based to line up with SQLite dates. The rows are grouped the same way as in
        // QueryLastActivityRecordByMemberId: the latest row per day.
        String query = String.format("select date(timestamp), max(timestamp), * from tbWeightRecord where memberID = %s  and isModify != 'delete' and (date(timestamp) between date('%s-01') and date('%s-01', '+1 month', '-1 day')) group by date(timestamp)",
                String.valueOf(memberId), String.format(format, year, month), String.format(format, year, month));

        // The per-day rows go through the same weight row mapper as the query without a month
        // limit.
        GenericRawResults<DbWeightRecord> rawResults = DaoWeightRecord.queryRaw(query, DbWeightRecordRowMapper);

        ArrayList<DbWeightRecord> results = (ArrayList<DbWeightRecord>) rawResults.getResults();

        return results;
    }


    /****************************************************
     *
     * For Test Data of Activity Record
     *
     ****************************************************/
//    ==========================================================
//     ORMLite Table of Test Activity Record
//    ==========================================================
    public void ClearTestActivityRecordTable_Orm() {
        // Errors are printed and not rethrown, so the caller can't tell whether the table was
        // cleared.
        try {
            TableUtils.clearTable(DaoTestActivityRecord.getConnectionSource(), TestDbActivityRecord.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void InsertTestActivityRecord_Orm(ArrayList<TestDbActivityRecord> insertArr) throws Exception {
        // The insert work runs inside one batch on the test DAO. Any exception it throws reaches
        // the caller.
        DaoTestActivityRecord.callBatchTasks(new TestActivityInsertTask(this, insertArr));
    }

    public ArrayList<TestDbActivityRecord> QueryTestActivityRecord_Orm() throws SQLException {
        ArrayList<TestDbActivityRecord> dbActivityRecords = (ArrayList<TestDbActivityRecord>) DaoTestActivityRecord.queryForAll();
        // Logs the row count under the TestDatabase tag each time the test table is read.
        Log.d("TestDatabase", "ORMLite table size (query): " + String.valueOf(dbActivityRecords.size()));
        return dbActivityRecords;
    }
}
