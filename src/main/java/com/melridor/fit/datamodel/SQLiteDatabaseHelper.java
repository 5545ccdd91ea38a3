/*
 * Local SQLite store with two tables for the same activity record type: table 1 keeps each record
 * as one Java-serialized blob, table 2 spreads its fields over typed columns. Constructing the
 * helper opens a writable database, which creates both tables on first use through onCreate. Each
 * table has a clear, a batch insert and a full query; each insert runs in one transaction with
 * synchronous writes off, set back to NORMAL afterward. Queries build their result in the shared
 * list field, which each call replaces.
 */
package com.melridor.fit.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class SQLiteDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "melridor_fit1.db";
	/**
	 * Raising this number runs onUpgrade, which is empty, so existing tables stay as they are.
	 */
	private static final int DATABASE_VERSION = 1;

	//table1 data column
	public static final String TABLE_NAME1 = "TestDbActivityRecord_1";
	/**
	 * AUTOINCREMENT key in both tables; SQLite assigns it on insert, so the ContentValues never
	 * set it.
	 */
	public static final String KEY_ID = "KeyId";//autoincrement
	
	//table2 data column
	public static final String TABLE_NAME2 = "TestDbActivityRecord_2";
	public static final String ACTIVITY_RECORD_ID = "ActivityRecordId";
    public static final String IS_MODIFY = "isModify";
    public static final String MEMBER_ID = "memberID";
    public static final String DISTANCE = "distance";
    public static final String CALORIES = "calories";
    public static final String STEPS = "steps";
    public static final String TIMESTAMP = "timestamp";
    public static final String TIMEZONE = "timezone";
    public static final String NOTE1 = "note1";
    public static final String NOTE2 = "note2";
    public static final String NOTE3 = "note3";
	
    Context mCtx = null;
    
    SQLiteDatabase mDb = null;
    
    /**
     * Shared by both insert methods; each record gets a new instance so no values carry over
     * between rows.
     */
    ContentValues cv = null;
    
    TestDbActivityRecord alActivityRecord = null;
    
    /**
     * Replaced at the start of each query, so a list returned earlier is not changed by later
     * queries.
     */
    ArrayList<TestDbActivityRecord> alActivityRecordList = null;
    
	public SQLiteDatabaseHelper(Context context) {

		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		this.mCtx = context;
		
		// Opening writable here runs onCreate on a new database file, so both tables exist before
		// any other method uses mDb.
		mDb = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//==== CREATE TABLE TestDbActivityRecord_1, one serialized object per row ====
		final String CREATE_TABLE1 = "CREATE TABLE " + TABLE_NAME1 + "("
			   + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			   + "object BLOB)";
		
		// KeyId is column 0 and object is column 1, and the table 1 query reads the blob by that
		// position.
		db.execSQL(CREATE_TABLE1);
		
		//==== CREATE TABLE TestDbActivityRecord_2, one column per field ====
		final String CREATE_TABLE2 = "CREATE TABLE " + TABLE_NAME2 + "("
				   + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				   + ACTIVITY_RECORD_ID + " INTEGER, "
				   + IS_MODIFY + " INTEGER, "
				   + MEMBER_ID + " REAL, "
				   + DISTANCE + " REAL, "
				   + CALORIES + " REAL, "
				   + STEPS + " REAL, "
				   + TIMESTAMP + " REAL, "
				   + TIMEZONE + " TEXT, "
				   + NOTE1 + " TEXT, "
				   + NOTE2 + " TEXT, "
				   + NOTE3 + " TEXT)";
		
		// Each column matches one record field; timestamp holds epoch milliseconds.
		db.execSQL(CREATE_TABLE2);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	public void ClearTestActivityRecordTable1_Sql() {
		// A null where clause deletes every row; SQLite's AUTOINCREMENT counter is not reset, so
		// new keys keep counting up.
		mDb.delete(TABLE_NAME1, null, null);
	}

	public void InsertTestActivityRecordTable1_Sql(ArrayList<TestDbActivityRecord> almDbActivityRecord) throws IOException {
		
		// Turning off syncs speeds the batch; NORMAL is restored only after the transaction ends.
		mDb.execSQL("PRAGMA synchronous=OFF");
		// One transaction for the whole list, so all rows commit together at endTransaction.
		mDb.beginTransaction();

		for(TestDbActivityRecord mDbActivityRecord : almDbActivityRecord)
		{
			cv = new ContentValues();

			ByteArrayOutputStream oos_buff = new ByteArrayOutputStream();
			ObjectOutputStream object_output_stream = new ObjectOutputStream(oos_buff);

			// Each record must be Serializable, otherwise writeObject throws and the IOException
			// leaves the method.
			object_output_stream.writeObject(mDbActivityRecord);

			byte[] buff = oos_buff.toByteArray();

			cv.put("object", buff);

			object_output_stream.close();
			oos_buff.close();
						
			mDb.insert(TABLE_NAME1, null, cv);
		}

		// Counted before commit, so the number includes rows added inside this still-open
		// transaction.
		Log.d("TestDatabase", "SQLite table1 size (insert): " + String.valueOf(DatabaseUtils.queryNumEntries(mDb, TABLE_NAME1)));

		// Marking success is what makes endTransaction commit; without it every insert is rolled
		// back.
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.execSQL("PRAGMA synchronous=NORMAL");	
	}
	
	public ArrayList<TestDbActivityRecord> QueryTestActivityRecordTable1_Sql() throws IOException {

		alActivityRecordList = new ArrayList<TestDbActivityRecord>();

		// Null columns select all columns in table order, which makes index 1 the blob.
		Cursor cursor = mDb.query(TABLE_NAME1, null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			
			ObjectInputStream object_input_stream = null;

			try {
				// A row whose blob fails to read or cast is printed and skipped, so the list can
				// be shorter than the table.
				object_input_stream = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(1)));
				
				TestDbActivityRecord mDbActivityRecord = (TestDbActivityRecord) object_input_stream.readObject();
				
				alActivityRecordList.add(mDbActivityRecord);
				
			} catch(Exception ex) {
				ex.printStackTrace();
			} finally {
				if(object_input_stream !=null){
					// close can throw IOException, which leaves the method.
					object_input_stream.close();						
				}
			}
		}

		cursor.close();

		Log.d("TestDatabase", "SQLite table1 size (query): " + String.valueOf(alActivityRecordList.size()));
		
		return alActivityRecordList;
	}
	
	public void ClearTestActivityRecordTable2_Sql() {
		// Deletes every row of table 2; the key counter is not reset.
		mDb.delete(TABLE_NAME2, null, null);
	}

	public void InsertTestActivityRecordTable2_Sql(ArrayList<TestDbActivityRecord> almDbActivityRecord) {
		
		mDb.execSQL("PRAGMA synchronous=OFF");
		mDb.beginTransaction();

		for(TestDbActivityRecord mDbActivityRecord : almDbActivityRecord)
		{
			// The record's own ActivityRecordId goes in a plain column; the row key is still
			// KeyId.
			cv = new ContentValues();
			
			//ID
			cv.put(ACTIVITY_RECORD_ID, mDbActivityRecord.ActivityRecordId);
			
	        // Modification status
			cv.put(IS_MODIFY, mDbActivityRecord.isModify);
			
			// MemberID
			cv.put(MEMBER_ID, mDbActivityRecord.memberID);
			
	        // Activity data
			cv.put(DISTANCE, mDbActivityRecord.distance);
			cv.put(CALORIES, mDbActivityRecord.calories);
			cv.put(STEPS, mDbActivityRecord.steps);
			
			// Timestamp
			cv.put(TIMESTAMP, mDbActivityRecord.timestamp.getTime());
			// The timestamp above must be non-null since getTime() is called on it; a Date one day
			// after the epoch is stored as 86400000, and this zone text does not change that
			// number.
			cv.put(TIMEZONE, mDbActivityRecord.timezone);
			
	        // Note
			cv.put(NOTE1, mDbActivityRecord.note1);
			cv.put(NOTE2, mDbActivityRecord.note2);
			cv.put(NOTE3, mDbActivityRecord.note3);
						
			// ContentValues keys are column names, so renaming a column in onCreate must be
			// matched here and in the table 2 query.
			mDb.insert(TABLE_NAME2, null, cv);
		}

		Log.d("TestDatabase", "SQLite table2 size (insert): " + String.valueOf(DatabaseUtils.queryNumEntries(mDb, TABLE_NAME2)));

		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		mDb.execSQL("PRAGMA synchronous=NORMAL");	
	}
	
	public ArrayList<TestDbActivityRecord> QueryTestActivityRecordTable2_Sql() {

		alActivityRecordList = new ArrayList<TestDbActivityRecord>();

		// Columns are found by name through getColumnIndex, so their order in the table does not
		// matter here.
		Cursor cursor = mDb.query(TABLE_NAME2, null, null, null, null, null, null);
		
		while(cursor.moveToNext()){
			
			// A new record per row; reusing one instance would make every list entry the same
			// object.
			alActivityRecord = new TestDbActivityRecord();
			
			//ID
			alActivityRecord.ActivityRecordId = cursor.getInt(cursor.getColumnIndex(ACTIVITY_RECORD_ID));
			
	        // Modification status
			alActivityRecord.isModify = cursor.getInt(cursor.getColumnIndex(IS_MODIFY));
			
			// MemberID
			alActivityRecord.memberID = cursor.getLong(cursor.getColumnIndex(MEMBER_ID));
			
	        // Activity data
			alActivityRecord.distance = cursor.getLong(cursor.getColumnIndex(DISTANCE));
			alActivityRecord.calories = cursor.getLong(cursor.getColumnIndex(CALORIES));
			alActivityRecord.steps = cursor.getLong(cursor.getColumnIndex(STEPS));
			
			// Timestamp
			alActivityRecord.timestamp = new Date(cursor.getLong(cursor.getColumnIndex(TIMESTAMP)));
			// The timestamp above is rebuilt from stored milliseconds, so 86400000 gives back a
			// Date one day after the epoch.
			alActivityRecord.timezone = cursor.getString(cursor.getColumnIndex(TIMEZONE));
			
	        // Note
			alActivityRecord.note1 = cursor.getString(cursor.getColumnIndex(NOTE1));
			// Note columns left null on insert come back as null from getString.
			alActivityRecord.note2 = cursor.getString(cursor.getColumnIndex(NOTE2));
			alActivityRecord.note3 = cursor.getString(cursor.getColumnIndex(NOTE3));
			
			alActivityRecordList.add(alActivityRecord);
		}

		cursor.close();

		Log.d("TestDatabase", "SQLite table2 size (query): " + String.valueOf(alActivityRecordList.size()));
		
		return alActivityRecordList;
	}
}
