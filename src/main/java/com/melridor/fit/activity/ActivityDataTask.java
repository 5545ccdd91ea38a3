/*
 * Turns a JSON payload into activity records with FitUtils.parseActivityRecords and saves them
 * through the shared SyncFlow.dataManager with EditAction.none. It then calls back into the owning
 * activity. The caller decides which thread runs it.
 */
package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.ActivityEntry;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Both the activity to report to and the payload are fixed at construction, so each instance
 * handles exactly one payload.
 */
class ActivityDataTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    ActivityDataTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onMeasurementDataFinished; a save failure is
     * logged and onMeasurementDataFinished still runs.
     */
    public void run() {
        ArrayList<ActivityEntry> activityRecords = FitUtils.parseActivityRecords(this.json);
        try {
            // The data manager is a static shared field; if it is null, the NullPointerException
            // is thrown inside this try and is logged like any other save failure.
            SyncFlow.dataManager.saveActivities(activityRecords, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_activity_data_for_one_MelriDor_Account()", e, this.activity);
        }
        this.activity.onMeasurementDataFinished();
    }
}
