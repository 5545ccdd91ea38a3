/*
 * Lists the current member's stored devices, one status row each. Care-family wearables show
 * connection state and battery. Scales and the blood pressure monitor show whether the last sync
 * is a week or more old, plus an id taken from the record's details JSON. Each refresh first
 * unpairs all but the most recently synced Care-family device, then rereads the records and
 * rebuilds the shared deviceItems list shown by the adapter. While a Care, CareX or CareOne row is
 * present, its poller is rescheduled 2 s later on its own handler; onPause removes all three.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.DeviceListAdapter;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.ConnectionEvent;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.service.NotificationListener;
import com.melridor.fit.ui.data.DeviceStatus;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDeviceActivity extends BaseActivity {
	/**
	 * Static, so every instance's adapter shares the same list; refreshDisplay clears and refills
	 * it.
	 */
	static ArrayList<HashMap<String, Object>> deviceItems = new ArrayList<HashMap<String, Object>>();

	private DeviceListAdapter deviceAdapter;
	private ListView deviceList = null;
	private ArrayList<DeviceInfoEntry> devices;
	private ArrayList<MemberProfile> pendingItems = null;
	private final int refreshIntervalMs = 2000;

	Handler careHandler;

	Handler careXHandler;

	Handler careOneHandler;

	/**
	 * Connection flags are snapshotted in onResume and read by refreshDisplay when it builds the
	 * Care-family rows.
	 */
	boolean careConnected = false;

	boolean careXConnected = false;

	boolean careOneConnected = false;

	/**
	 * Each poller is posted 2 s after a refresh that shows a row of the matching type.
	 */
	Runnable careRefresh = new CareDevicePoller(this);

	Runnable careXRefresh = new CareXDevicePoller(this);

	Runnable careOneRefresh = new BleDevicePoller(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		careHandler = new Handler();
		careXHandler = new Handler();
		careOneHandler = new Handler();
		setContentView(R.layout.layout_mydevice_add_activity);
		deviceList = (ListView) findViewById(R.id.lv_mydevice_list);
		deviceAdapter = new DeviceListAdapter(this, deviceItems);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(new DeviceItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		careConnected = CareProfile.profile.isConnected();
		careXConnected = CareXProfile.profile.isConnected();
		careOneConnected = BleController.isConnectionReady();
		refreshDisplay();
	}

	@Override
	protected void onPause() {
		careHandler.removeCallbacks(careRefresh);
		careXHandler.removeCallbacks(careXRefresh);
		careOneHandler.removeCallbacks(careOneRefresh);
		super.onPause();
	}

	// Keeps only the most recently synced Care-family device, unpairing the rest
	private void removeDuplicateCares(ArrayList<DeviceInfoEntry> devices) {
		// Worked example: with A synced first, B newest and C in between, A is kept, then B is
		// newer so A is unpaired and B kept, then C is older so C is unpaired. On equal times the
		// later entry wins, because after() is false.
		DeviceInfoEntry keep = null;
		for (DeviceInfoEntry e : devices) {
			if (!e.productLine.equals("MelriDor_CARE")
					&& !e.productLine.equals("MelriDor_CAREX")
					&& !e.productLine.equals("MelriDor_CAREONE")) {
				continue;
			}
			if (keep == null) {
				keep = e;
				continue;
			}
			if (keep.lastSyncTime.after(e.lastSyncTime)) {
				unpairDevice(e);
			} else {
				unpairDevice(keep);
				keep = e;
			}
		}
	}

	/**
	 * Clears the stored MAC address and pairing request in the preferences file named after the
	 * product line, disconnects that product's link and marks the record deleted.
	 */
	private void unpairDevice(DeviceInfoEntry e) {
		SharedPreferences pref = getSharedPreferences(e.productLine,
				MODE_MULTI_PROCESS);
		pref.edit().putString("macAddress", "").commit();
		pref.edit().putString("pairing_request", "").commit();
		if (e.productLine.equals("MelriDor_CARE")) {
			NotificationListener.disconnectCare();
		} else if (e.productLine.equals("MelriDor_CAREX")) {
			NotificationListener.disconnectCareX();
		} else if (e.productLine.equals("MelriDor_CAREONE")) {
			NotificationListener.disconnectCareOne();
		}
		SyncFlow.dataManager.updateDevice(e, EditAction.delete);
	}

	@Override
	public void refreshDisplay() {
		try {
			boolean nodevice = true;
			deviceItems.clear();
			// The list is read again after removeDuplicateCares because unpairing deletes records,
			// so the rows below include only the kept Care-family device.
			devices = SyncFlow.dataManager.getUnsyncedDevices(SyncFlow.getCurrentMemberId());
			removeDuplicateCares(devices);
			devices = SyncFlow.dataManager.getUnsyncedDevices(SyncFlow.getCurrentMemberId());
			if (devices != null && devices.size() != 0) {
				for (DeviceInfoEntry e : devices) {
					// Records of type none get no row; if no rows result, the empty view is shown
					// instead of the list.
					if (e.deviceType == DeviceType.none)
						continue;
					DeviceStatus status = new DeviceStatus();
					status.status = e.deviceType;
					status.model = FitUtils.formatRelativeDate(this,
							e.lastSyncTime);

					status.serial = SyncFlow.getCurrentMember().name;
					status.paired = false;

					if (status.status == DeviceType.Care) {
						// Removing before posting leaves at most one pending poller per handler,
						// however often the display refreshes.
						careHandler.removeCallbacks(careRefresh);
						status.connectionState = careConnected ? ConnectionEvent.connect
								: ConnectionEvent.disconnect;
						status.deviceName = getString(R.string.string_layout_deviceCareName);
						status.rssi = -1;
						String battery = null;

						// Battery text "-1" shows the charging label and sets paired; another
						// number such as "85" becomes "\t85 %", and a missing or empty value
						// becomes "\t-- %".
						if (e.lastBatteryInfo != null
								&& e.lastBatteryInfo.length() != 0) {
							battery = e.lastBatteryInfo.trim();
							if (Integer.parseInt(battery) == -1) {
								status.paired = true;
								battery = getResources().getString(
										R.string.string_layout_battery_charging);
							} else {
								battery = new StringBuilder(battery).append(
										" %").toString();
							}
						} else {
							battery = "-- %";
						}

						status.address = "\t" + battery;
						
						careHandler.postDelayed(careRefresh, refreshIntervalMs);
					} else if (status.status == DeviceType.CareX) {
						careXHandler.removeCallbacks(careXRefresh);
						status.connectionState = careXConnected ? ConnectionEvent.connect
								: ConnectionEvent.disconnect;
						status.deviceName = getString(R.string.string_layout_deviceCareXName);
						status.rssi = -1;

						String battery = null;

						if (e.lastBatteryInfo != null
								&& e.lastBatteryInfo.length() != 0) {
							battery = e.lastBatteryInfo.trim();
							if (Integer.parseInt(battery) == -1) {
								status.paired = true;
								battery = getResources().getString(
										R.string.string_layout_battery_charging);
							} else {
								battery = new StringBuilder(battery).append(
										" %").toString();
							}
						} else {
							battery = "-- %";
						}

						status.address = "\t" + battery;
						
						careXHandler
								.postDelayed(careXRefresh, refreshIntervalMs);
					} else if (status.status == DeviceType.CareOne) {
						careOneHandler.removeCallbacks(careOneRefresh);
						status.connectionState = careOneConnected ? ConnectionEvent.connect
								: ConnectionEvent.disconnect;
						status.deviceName = getString(R.string.string_layout_deviceCareOneName);
						status.rssi = -1;

						// CareOne uses the stored battery text without the charging check, e.g.
						// "85" gives "\t85%" and nothing gives "\t--%".
						String battery = "--";

						if (e.lastBatteryInfo != null
								&& e.lastBatteryInfo.length() != 0) {
							battery = e.lastBatteryInfo;
						}

						status.address = "\t" + battery + "%";
						
						careOneHandler.postDelayed(careOneRefresh,
								refreshIntervalMs);
					} else if (status.status == DeviceType.Scale100) {
						// A last sync 7 or more days ago is flagged long_time_ago; anything newer
						// gets no state.
						status.connectionState = FitUtils.daysBetween(
								e.lastSyncTime, new Date()) >= 7 ? ConnectionEvent.long_time_ago
								: ConnectionEvent.none;
						JSONObject json = new JSONObject(e.details);
						// rssi carries the device id from the details JSON; the default is 0 here,
						// -2 for Fit_Plus and -1 for a missing bpmUserId.
						status.rssi = json.optInt("scale100id",
								0);
					} else if (status.status == DeviceType.Fit_Plus) {
						status.connectionState = FitUtils.daysBetween(
								e.lastSyncTime, new Date()) >= 7 ? ConnectionEvent.long_time_ago
								: ConnectionEvent.none;
						JSONObject json = new JSONObject(e.details);
						status.rssi = json.optInt("scale100id",
								-2);
					} else if (status.status == DeviceType.BloodPressureMonitor) {
						status.connectionState = FitUtils.daysBetween(
								e.lastSyncTime, new Date()) >= 7 ? ConnectionEvent.long_time_ago
								: ConnectionEvent.none;
						JSONObject json = new JSONObject(e.details);
						status.rssi = json
								.optInt("bpmUserId", -1);
					}

					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("Item", status);
					deviceItems.add(item);
					nodevice = false;
				}
			}
			if (nodevice) {
				((ListView) findViewById(R.id.lv_mydevice_list))
						.setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.rl_nodevice))
						.setVisibility(View.VISIBLE);
			} else {
				((RelativeLayout) findViewById(R.id.rl_nodevice))
						.setVisibility(View.GONE);
				((ListView) findViewById(R.id.lv_mydevice_list))
						.setVisibility(View.VISIBLE);

			}
			deviceAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			logError("getdata()", e, this);
		}
	}

	public void onAddDeviceClick(View v) {
		Intent intent = new Intent().setClass(MyDeviceActivity.this,
				AddWhichDeviceActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra(getString(R.id._KEY_ADD_DEVICE_), true);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Back opens the dashboard, reusing it if it is on top, and closes this screen.
		startActivity(new Intent().setClass(MyDeviceActivity.this,
				DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

}
