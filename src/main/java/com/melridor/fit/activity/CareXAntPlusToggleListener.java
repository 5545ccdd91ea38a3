/*
 * Flips the ANT+ switch in the CareX device's JSON details on each tap, saves the device, shows
 * the new state on the toggle image and starts a sync so the band gets the change. A missing key
 * counts as off, so the first tap on a new device turns it on. If details does not parse, the
 * exception is printed and nothing is saved or synced.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareXAntPlusToggleListener implements View.OnClickListener {
    final CareXDeviceDetailActivity activity;

    CareXAntPlusToggleListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
    	try {
            JSONObject careXSetting = new JSONObject(activity.device.details);
            boolean enable = careXSetting.optBoolean("switchANTPlus", false);
            if (!enable) {
                careXSetting.put("switchANTPlus", true);
            } else {
                careXSetting.put("switchANTPlus", false);
            }
            activity.device.details = careXSetting.toString();
            SyncFlow.dataManager.updateDevice(activity.device, EditAction.modify);
            ImageView toggle = (ImageView) activity.findViewById(R.id.tb_switchANTPlus);
            // The selected state equals the value just written: it was false, so it is now true
            // and selected.
            toggle.setSelected(enable ? false : true);
            activity.onSyncClick(null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
