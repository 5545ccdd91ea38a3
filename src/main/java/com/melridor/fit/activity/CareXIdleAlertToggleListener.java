/*
 * Turns the idle alert on or off in the device's JSON details on each tap and saves the device.
 * Turning it on refills the interval, start and end labels from the stored values or defaults;
 * turning it off blanks only the interval label. Unlike the detail-screen toggles, it starts no
 * sync.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class CareXIdleAlertToggleListener implements View.OnClickListener {
    final CareXDeviceIdleAlertSetting setting;

    CareXIdleAlertToggleListener(CareXDeviceIdleAlertSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void onClick(View view)
    {
		try {
			JSONObject careXSetting = new JSONObject(this.setting.device.details);
			// A missing key counts as on, so the first tap turns the alert off.
			boolean enable = careXSetting.optBoolean("idleAlertOnOff", true);
			// The defaults are seconds: 900 is 15 minutes, 32400 is 09:00 and 61200 is 17:00.
			if (!enable) {
				careXSetting.put("idleAlertOnOff", true);
				((TextView) this.setting.findViewById(R.id.tv_inactive_time)).setText(this.setting.formatInterval(careXSetting.optInt("idleIntervalTimeStamp", 900)));
				((TextView) this.setting.findViewById(R.id.tv_start_time)).setText(this.setting.formatClock(careXSetting.optInt("idleStartTimeStamp", 32400)));
				((TextView) this.setting.findViewById(R.id.tv_end_time)).setText(this.setting.formatClock(careXSetting.optInt("idleEndTimeStamp", 61200)));
			} else {
				careXSetting.put("idleAlertOnOff", false);
				((TextView) this.setting.findViewById(R.id.tv_inactive_time)).setText("");
			}
			this.setting.device.details = careXSetting.toString();
			SyncFlow.dataManager.updateDevice(this.setting.device, EditAction.modify);
			((ImageView) this.setting.findViewById(R.id.tb_enable_idle_alert)).setSelected(enable ? false : true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
}
