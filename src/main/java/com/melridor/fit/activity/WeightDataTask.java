package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.WeightRecord;

import java.util.ArrayList;

import org.json.JSONObject;

class WeightDataTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    WeightDataTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onFamilyMemberDataFinished; a save failure is
     * logged and onFamilyMemberDataFinished still runs.
     */
    public void run() {
        ArrayList<WeightRecord> weightRecords = FitUtils.parseWeightRecords(this.json);
        try {
            SyncFlow.dataManager.saveWeights(weightRecords, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_weight_data_for_one_MelriDor_Account()", e, this.activity);
        }
        this.activity.onFamilyMemberDataFinished();
    }
}
