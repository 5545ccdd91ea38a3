package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.StepsRecord;

import java.util.ArrayList;

import org.json.JSONObject;

class FamilyMemberDataTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    FamilyMemberDataTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onProfileDataFinished; a save
     * failure is logged and onProfileDataFinished still runs.
     */
    public void run() {
        ArrayList<StepsRecord> dailySteps = FitUtils.parseDailySteps(this.json);
        try {
            SyncFlow.dataManager.saveStepsList(dailySteps, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_family_member_devices()", e, this.activity);
        }
        this.activity.onProfileDataFinished();
    }
}
