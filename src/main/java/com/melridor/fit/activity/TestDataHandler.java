/*
 * Handles only messages whose arg1 is neither 5001 nor 5002 and whose what is 5014, passing obj to
 * the activity's uploadRecords. Every other message is dropped.
 */
package com.melridor.fit.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

class TestDataHandler extends Handler {
    final TestDatabaseActivity activity;

    TestDataHandler(TestDatabaseActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message message) {
        if (message.arg1 != 5001 && message.arg1 != 5002) {
            // The cast runs before what is checked, so every message that passes the arg1 test
            // must carry a JSONObject or null in obj.
            JSONObject jSONObject = (JSONObject) message.obj;
            switch (message.what) {
                case 5014:
                    this.activity.uploadRecords(jSONObject);
                    return;
                default:
                    return;
            }
        }
    }
}
