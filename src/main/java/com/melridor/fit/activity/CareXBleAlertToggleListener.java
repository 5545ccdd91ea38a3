/*
 * Flips the BLE disconnect-alert flag in the device's JSON details on each tap, persists the
 * edited device and sets the toggle image to the value now stored.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareXBleAlertToggleListener implements View.OnClickListener {
    final CareXDeviceDetailActivity activity;

    CareXBleAlertToggleListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
    	try {
            JSONObject careXSetting = new JSONObject(activity.device.details);
            // A missing key reads as on, so the first tap on a device without the key stores
            // false.
            boolean enable = careXSetting.optBoolean("switchBLEAlert", true);
            if (!enable) {
                careXSetting.put("switchBLEAlert", true);
            } else {
                careXSetting.put("switchBLEAlert", false);
            }
            activity.device.details = careXSetting.toString();
            SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);
            ImageView toggle = (ImageView) activity.findViewById(R.id.tb_setBleDisconnectAlert);
            // Selected equals the flag just written; a true flag becomes false and the image is
            // unselected.
            toggle.setSelected(enable ? false : true);
            // Sends the change to the device at once. If details fails to parse, nothing is
            // saved.
            activity.onSyncClick(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
