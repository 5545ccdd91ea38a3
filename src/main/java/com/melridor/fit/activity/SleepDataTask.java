package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.SleepRecord;

import java.util.ArrayList;

import org.json.JSONObject;

class SleepDataTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    SleepDataTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onDeviceDataFinished; a save failure is
     * logged and onDeviceDataFinished still runs.
     */
    public void run() {
        ArrayList<SleepRecord> sleepRecords = FitUtils.parseSleepRecords(this.json);
        try {
            SyncFlow.dataManager.saveSleeps(sleepRecords, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_sleep_data_for_one_MelriDor_Account()", e, this.activity);
        }
        this.activity.onDeviceDataFinished();
    }
}
