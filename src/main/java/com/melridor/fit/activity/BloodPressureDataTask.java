/*
 * Turns a JSON payload into blood-pressure records, saves them through SyncFlow.dataManager with
 * EditAction.none, and then calls onSettingsDataFinished on the owning activity.
 */
package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.BloodPressureEntry;

import java.util.ArrayList;

import org.json.JSONObject;

class BloodPressureDataTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    BloodPressureDataTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onSettingsDataFinished; a save
     * failure is logged and onSettingsDataFinished still runs.
     */
    public void run() {
        ArrayList<BloodPressureEntry> bloodPressureRecords = FitUtils.parseBloodPressureRecords(this.json);
        try {
            // A null SyncFlow.dataManager raises a NullPointerException inside this try, so it is
            // caught and logged like any save failure.
            SyncFlow.dataManager.saveBloodPressures(bloodPressureRecords, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_blood_pressure_data_for_one_MelriDor_Account()", e, this.activity);
        }
        // This completion callback is reached after a successful save or a logged failure, on
        // whichever thread runs the task.
        this.activity.onSettingsDataFinished();
    }
}
