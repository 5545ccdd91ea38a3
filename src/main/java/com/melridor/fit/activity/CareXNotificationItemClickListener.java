/*
 * Flips the per-app notification flag when a list row is tapped. The row's summary is the JSON key
 * in the device details; the device is saved, the same flag is written to shared preferences, and
 * the list is redrawn.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareXNotificationItemClickListener implements AdapterView.OnItemClickListener {
    final CareXNotificationSetting setting;

    CareXNotificationItemClickListener(CareXNotificationSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            JSONObject setting = new JSONObject(this.setting.careXSetting.details);
            String pkg = ((CareXNotificationItem) this.setting.apps.get(position)).summary;
            // Keys not yet stored read as off, so the first tap on an app enables it.
            boolean enable = setting.optBoolean(pkg, false);
            if (!enable) {
                setting.put(pkg, true);
            } else {
                setting.put(pkg, false);
            }
            this.setting.careXSetting.details = setting.toString();
            SyncFlow.dataManager.updateDevice(this.setting.careXSetting, EditAction.modify);
            // The preference gets the same new value as the JSON key, and commit writes it before
            // returning.
            this.setting.prefs.edit().putBoolean(pkg, enable ? false : true).commit();
            this.setting.refreshList();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
