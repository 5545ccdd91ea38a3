/*
 * Lists the launchable apps installed on the phone, other than this app, sorted by the shared
 * comparator, and shows each with an on/off state read from shared preferences keyed by its
 * summary. The phone and SMS toggles are stored in two places that must agree: the CAREX device
 * record's details JSON, saved through the data manager, and the "MelriDor_CAREX" preferences
 * taken from the CAREX profile's context. onCreate loads the device record and preferences that
 * both click handlers and refreshList rely on. onResume rebuilds the list each time the screen
 * returns.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.NotificationSettingAdapter;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for CAREX notifications: lists launchable apps and holds the phone and SMS
 * toggles. Toggle state is kept both in the device's details JSON and in the "MelriDor_CAREX" shared
 * preferences.
 */
public class CareXNotificationSetting extends BaseActivity {

	/**
	 * Device record of the current member whose product line is "MelriDor_CAREX"; stays null if
	 * the member has none.
	 */
	DeviceInfoEntry careXSetting = null;
	private ListView listView = null;
	private NotificationSettingAdapter adapter = null;
	/**
	 * Static, so one list backs every instance of this screen; refreshList clears it before
	 * refilling.
	 */
	private static ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Apps shown in the list, filled and sorted once in onCreate and reused by every refreshList
	 * call.
	 */
	List<CareXNotificationItem> apps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carenotificationsetting);

		/*
		 * Get all apps
		 */
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packageList = pm
				.getInstalledApplications(PackageManager.GET_META_DATA);
		apps = new ArrayList<CareXNotificationItem>();
		for (ApplicationInfo app : packageList) {
			// Skips this app's own package, compared ignoring case, and any package with no
			// launcher entry.
			if (!app.packageName.equalsIgnoreCase("com.melridor.fit")
					&& pm.getLaunchIntentForPackage(app.packageName) != null) {
				apps.add(new CareXNotificationItem(this,
						getAppLabel(app.packageName), app.packageName));
			}
		}

		CareXNotificationItemComparator notificationItemComparator = new CareXNotificationItemComparator(
				this);
		Collections.sort(apps, notificationItemComparator);

		listView = (ListView) findViewById(R.id.lv_notification_item);
		adapter = new NotificationSettingAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new CareXNotificationItemClickListener(this));

		//Get setting from dataBase
		try {
			List<DeviceInfoEntry> deviceList = SyncFlow.dataManager
					.getDevicesById(SyncFlow.getCurrentMemberId());
			// If several devices match, the loop keeps the last one.
			for (DeviceInfoEntry deviceInfoEntry : deviceList) {
				if (deviceInfoEntry.productLine.equals("MelriDor_CAREX")) {
					careXSetting = deviceInfoEntry;
				}
			}
			// Assigned before the JSON is parsed, so a malformed details string still leaves prefs
			// set and the toggles below fall back to the stored values. MODE_MULTI_PROCESS makes
			// the preferences reload changes written by another process.
			prefs = CareXProfile.profile.getContext()
					.getSharedPreferences("MelriDor_CAREX",
							Context.MODE_PRIVATE
									| Context.MODE_MULTI_PROCESS);
			JSONObject object = null;
			// A missing key counts as on, so a record without these keys sets both preferences to
			// true.
			object = new JSONObject(careXSetting.details);
			//phone
			prefs
					.edit()
					.putBoolean("Notification_Phone",
							object.optBoolean("switchIncomingEvent",true)).commit();
			//sms
			prefs
			.edit()
			.putBoolean("Notification_SMS",
					object.optBoolean("switchSMS",true)).commit();

		} catch (JSONException e) {

		}
		//phone
		ImageView phoneToggle = (ImageView) findViewById(R.id.tb_setPhone);
		// Shows the preference value, which matches the JSON unless parsing failed; true if never
		// stored.
		phoneToggle.setSelected(prefs.getBoolean("Notification_Phone", true));
		//sms
		ImageView smsToggle = (ImageView) findViewById(R.id.tb_setSMS);
		smsToggle.setSelected(prefs.getBoolean("Notification_SMS", true));
	}

	/**
	 * Set in onCreate; the click handlers and refreshList assume onCreate ran first.
	 */
	SharedPreferences prefs;


	/**
	 * Returns the label the package manager reports for the package, or "(unknown)" when the
	 * package is not found.
	 */
	private String getAppLabel(String pckName) {
		String appLabel;
		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		ApplicationInfo applicationInformation;
		try {
			applicationInformation = packageManager
					.getApplicationInfo(pckName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			applicationInformation = null;
		}
		appLabel = (applicationInformation != null ? packageManager
				.getApplicationLabel(applicationInformation).toString() : "(unknown)");
		return appLabel;
	}


	/**
	 * Called when the user clicks Phone button
	 */
	public void onPhoneClicked(View view) {

		JSONObject object = null;
		try {
			object = new JSONObject(careXSetting.details);
			// Flips the stored value: an absent key reads as true, so the first click writes
			// false. The JSON is saved to the device record before the preference and the toggle
			// view are updated, so all three end up holding the same value.
			boolean temp = object.optBoolean("switchIncomingEvent",true);
			if (!temp) {
				object.put("switchIncomingEvent", true);
			} else {
				object.put("switchIncomingEvent", false);
			}
			careXSetting.details = object.toString();
			SyncFlow.dataManager.updateDevice(careXSetting, EditAction.modify);
			prefs.edit().putBoolean("Notification_Phone", !temp).commit();
			ImageView toggle = (ImageView) findViewById(R.id.tb_setPhone);
			toggle.setSelected(!temp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called when the user clicks SMS button
	 */
	public void onSMSClicked(View view) {

		JSONObject object = null;
		try {
			object = new JSONObject(careXSetting.details);

			// Same flip as the phone toggle, under the "switchSMS" key and the "Notification_SMS"
			// preference.
			boolean temp = object.optBoolean("switchSMS",true);
			if (!temp) {
				object.put("switchSMS", true);
			} else {
				object.put("switchSMS", false);
			}

			careXSetting.details = object.toString();
			SyncFlow.dataManager.updateDevice(careXSetting, EditAction.modify);


			prefs.edit().putBoolean("Notification_SMS", !temp).commit();
			ImageView toggle = (ImageView) findViewById(R.id.tb_setSMS);
			toggle.setSelected(!temp);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the list on every return to the screen so states changed elsewhere show up.
		refreshList();
	}

	public void refreshList() {
		items.clear();
		JSONObject object = null;
		try {
			// A malformed details string throws here, before the loop, leaving the list empty.
			object = new JSONObject(careXSetting.details);
			for(CareXNotificationItem app : apps){
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("packagename", app.summary);
				// Each app's state is the preference named by its summary, off when never set.
				map.put("isEnable", prefs.getBoolean(app.summary, false));
				items.add(map);
			}
		} catch (JSONException e) {

		}
		// Runs even when parsing failed, so the adapter redraws from the cleared list.
		adapter.notifyDataSetChanged();
	}
	
}
