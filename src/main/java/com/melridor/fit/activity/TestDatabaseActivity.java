/*
 * Key-driven database and auth test screen with no layout. Volume-down invalidates the cached auth
 * token of the first account of a fixed type and then requests a new one through accountCallback.
 * Volume-up times a test query and logs the elapsed milliseconds. cloudClient reports to
 * syncHandler. uploadRecords runs a TestDataSaveTask on a new thread, and convertRecords turns
 * parsed activity records into test records.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.app.Activity;
import android.database.SQLException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.api.cloud.CloudRequestSender;
import com.melridor.fit.datamodel.DbActivityRecord;
import com.melridor.fit.datamodel.TestDbActivityRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class TestDatabaseActivity extends Activity
{
	CloudRequestSender cloudClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// syncHandler is a field initializer, so it already exists when it is passed here.
		cloudClient  = new CloudRequestSender(syncHandler);
	}

    private AccountManagerCallback<Bundle> accountCallback = new AuthTokenCallback(this);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Expects at least one account of the given type, since index 0 is read directly. With a
    	// null handler, AccountManager delivers the callback on the main thread.
    	if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
    		SyncFlow.auth_token = UserProfileStore.getGid(this);
        	AccountManager.get(this).invalidateAuthToken("com.goyourlife.wsfms", 
			AccountManager.get(this)
			.peekAuthToken(AccountManager.get(this)
					.getAccountsByType("com.goyourlife.wsfms")[0], "")
			);
						
			AccountManager.get(TestDatabaseActivity.this).getAuthToken(
					AccountManager.get(TestDatabaseActivity.this).getAccountsByType("com.goyourlife.wsfms")[0], 
					"", 
					false, 
					accountCallback,
			        null);
			return false;
		}
    	else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		try {
				// Wall-clock time around the query, in milliseconds; volume-up still falls through
				// to super.
				long startTime = System.currentTimeMillis();
    			SyncFlow.sqliteHelper.QueryTestActivityRecordTable2_Sql();
				long diffTime = System.currentTimeMillis() - startTime;
				Log.d("TestDatabase", "Diff time = " + String.valueOf(diffTime));
			} catch (SQLException e) {
				e.printStackTrace();
			}
    	}
		
    	return super.onKeyDown(keyCode, event);
	} 
    

	private Handler syncHandler = new TestDataHandler(this);
	
	final void uploadRecords(JSONObject jObject)
	{		
		// Runs the save on a new thread so the work stays off the calling thread.
		Thread uploadDataThread = new Thread(new TestDataSaveTask(this, jObject));
		uploadDataThread.start();
		
	}

	final ArrayList<TestDbActivityRecord> convertRecords(JSONObject jObject) {
		ArrayList<DbActivityRecord> dbRecords = FitUtils.parseActivityRecordsDb(jObject);
		
		// addAll with the list itself doubles it, and the second call doubles again, so 5 parsed
		// records become 20.
		dbRecords.addAll(dbRecords);
		dbRecords.addAll(dbRecords);
		
		ArrayList<TestDbActivityRecord> testList = new ArrayList<TestDbActivityRecord>();
		
		for(DbActivityRecord dbRecord: dbRecords) {
			TestDbActivityRecord testRecord = new TestDbActivityRecord();
			testRecord.ActivityRecordId = dbRecord.ActivityRecordId;
			// Every converted record is marked modified.
			testRecord.isModify = 1;			//default = 1
			testRecord.memberID = dbRecord.memberID;
			testRecord.distance = dbRecord.distance;
			testRecord.calories = dbRecord.calories;
			testRecord.steps = dbRecord.steps;
			testRecord.timestamp = dbRecord.timestamp;
			testRecord.timezone = dbRecord.timezone;
			testRecord.note1 = dbRecord.note1;
			testRecord.note2 = dbRecord.note2;
			testRecord.note3 = dbRecord.note3;
			
			testList.add(testRecord);
		}
		
		Log.d("TestDatabase", "testList.size() = " + String.valueOf(testList.size()));
		
		return testList;
	}

}
