/*
 * Flips the auto light-up flag in the device's JSON details on each tap, persists the edited
 * device and sets the toggle image to the value now stored.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareXAutoLightToggleListener implements View.OnClickListener {
    final CareXDeviceDetailActivity activity;

    CareXAutoLightToggleListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
    	try {
            JSONObject careXSetting = new JSONObject(activity.device.details);
            // A missing key reads as on, so the first tap on a device without the key stores
            // false.
            boolean enable = careXSetting.optBoolean("switchAutoLightUp", true);
            if (!enable) {
                careXSetting.put("switchAutoLightUp", true);
            } else {
                careXSetting.put("switchAutoLightUp", false);
            }
            activity.device.details = careXSetting.toString();
            SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);
            ImageView toggle = (ImageView) activity.findViewById(R.id.tb_setautolight);
            // The toggle's selected state is the new value: it was true, so it is now false and
            // unselected.
            toggle.setSelected(enable ? false : true);
            // Pushes the changed setting to the device right away. Invalid details changes
            // nothing.
            activity.onSyncClick(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
