/*
 * Flips the on/off setting of the tapped notification item. It finds the item key by list position
 * and inverts that flag in the device's JSON details. Then it saves the device, copies the new
 * value to prefs and reloads the list.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.AdapterView;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

import org.json.JSONException;
import org.json.JSONObject;

class NotificationItemClickListener implements AdapterView.OnItemClickListener {
	final CareNotificationSetting setting;
	
	NotificationItemClickListener(final CareNotificationSetting theSetting) {
		setting = theSetting;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		try {
			JSONObject jsonSetting = new JSONObject(setting.careDevice.details);
			// The position indexes setting.installedApps, so that list has to be in the order the
			// adapter shows.
			String key = setting.installedApps.get(position).key;

			// A missing key counts as off, so the first tap turns it on.
			boolean preEnable = jsonSetting.optBoolean(key, false);

			if (!preEnable) {
				jsonSetting.put(key, true);
			} else {
				jsonSetting.put(key, false);

			}
			setting.careDevice.details = jsonSetting.toString();
			SyncFlow.dataManager.updateDevice(setting.careDevice, EditAction.modify);

			// prefs gets the same new value, !preEnable, that was written into the JSON.
			setting.prefs.edit().putBoolean(key, !preEnable).commit();

			setting.loadNotificationItems();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
