/*
 * Turns a JSON payload into records through the activity, clears the second test activity table,
 * and inserts the records through SyncFlow.sqliteHelper. It logs the insert time in milliseconds
 * under the tag TestDatabase.
 */
package com.melridor.fit.activity;

import android.util.Log;

import com.melridor.fit.SyncFlow;

import java.util.ArrayList;

import org.json.JSONObject;

class TestDataSaveTask implements Runnable {
    final TestDatabaseActivity activity;
    private final JSONObject json;

    TestDataSaveTask(TestDatabaseActivity activity, JSONObject json) {
        this.activity = activity;
        this.json = json;
    }

    public void run() {
        // Conversion sits outside the try, so its exceptions escape run, and then the table is
        // neither cleared nor filled.
        ArrayList records = this.activity.convertRecords(this.json);
        try {
            SyncFlow.sqliteHelper.ClearTestActivityRecordTable2_Sql();
            // The timer starts after the clear, so the logged difference covers only the insert.
            long currentTimeMillis = System.currentTimeMillis();
            SyncFlow.sqliteHelper.InsertTestActivityRecordTable2_Sql(records);
            Log.d("TestDatabase", "Diff time = " + String.valueOf(System.currentTimeMillis() - currentTimeMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
