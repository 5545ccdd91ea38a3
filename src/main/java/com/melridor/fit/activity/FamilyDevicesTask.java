package com.melridor.fit.activity;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.ArrayList;

import org.json.JSONObject;

class FamilyDevicesTask implements Runnable {
    final BaseActivity activity;
    private final JSONObject json;

    FamilyDevicesTask(BaseActivity baseActivity, JSONObject jSONObject) {
        this.activity = baseActivity;
        this.json = jSONObject;
    }

    /**
     * Parsing sits outside the try, so a parse exception skips onReminderDataFinished; a save
     * failure is logged and onReminderDataFinished still runs.
     */
    public void run() {
        ArrayList<DeviceInfoEntry> devices = FitUtils.parseDevices(this.json);
        try {
            SyncFlow.dataManager.saveDevices(devices, EditAction.none);
        } catch (Exception e) {
            this.activity.logError("onGet_family_member_devices()", e, this.activity);
        }
        this.activity.onReminderDataFinished();
    }
}
