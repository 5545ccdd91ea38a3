/*
 * Lets the user pick one of three blood pressure monitor user ids after a successful pairing, then
 * saves the monitor for the current member. Back is disabled, so the screen is left through
 * saveBpmDevice, which stores the chosen id in the device record's details JSON together with the
 * monitor's address and then opens MyDeviceActivity. bpmUserId must be set before saveBpmDevice
 * runs; otherwise -1 is saved.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectBpmChooseUserIdActivity extends BaseActivity {
	/**
	 * Tag for Logcat and the prefix written by logMessage.
	 */
	private String tag = "ConnectBpmChooseUserIdActivity";
	private ListView listView = null;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_bpm_choose_user_id);

		FrameLayout layout = (FrameLayout) findViewById(R.id.rl_show_big_pic);
		Bitmap temp = ImageUtility.loadBitmap(this, R.drawable.health_bg_m10,
				Bitmap.Config.ARGB_8888, 1);
		Drawable drawable = new BitmapDrawable(temp);
		layout.setBackground(drawable);

		items.clear();

		TextView byWho = (TextView) findViewById(R.id.tv_show_big_pic_text);
		byWho.setText(getString(R.string.string_bpm_choose_user_id));

		// Rows 1 to 3 use the drawables no1 to no3; getIdentifier returns 0 when a name is not
		// found.
		for (int i = 1; i <= 3; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("tv_choice_item_text", String.format(
					getString(R.string.string_connect_fit_map_person), i));
			map.put("iv_choice_item_img",
					getResources().getIdentifier(String.format("no%d", i),
							"drawable", getPackageName()));
			// The format string has no placeholder, so every row gets the same arrow image.
			map.put("iv_choice_item_img_go", getResources().getIdentifier(
					String.format("health_bg_m11_go", i), "drawable",
					getPackageName()));
			items.add(map);
		}

		listView = (ListView) findViewById(R.id.lv_choice_member);
		SimpleAdapter adapter = new SimpleAdapter(this, items,
				R.layout.item_choice_img_text,
				new String[] { "tv_choice_item_text", "iv_choice_item_img",
						"iv_choice_item_img_go" }, new int[] {
						R.id.tv_choice_item_text, R.id.iv_choice_item_img,
						R.id.iv_choice_item_img_go });
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new ConnectBpmChooseUserIdItemClickListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back presses are swallowed so the user must choose an id.
		return;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Chosen id, -1 until set; written into the details JSON by saveBpmDevice.
	 */
	int bpmUserId = -1;

	final void saveBpmDevice() {
		try {
			ArrayList<DeviceInfoEntry> list = SyncFlow.dataManager
					.getDevicesByType(SyncFlow.getCurrentMemberId(),
							DeviceType.BloodPressureMonitor);
			boolean isModify;
			DeviceInfoEntry device = new DeviceInfoEntry();
			// Only one monitor per member is kept: with none stored a new record is inserted,
			// otherwise the first stored one is overwritten.
			if (list.size() == 0) {
				isModify = false;
			} else {
				isModify = true;
				device = list.get(0);
			}

			device.deviceType = DeviceType.BloodPressureMonitor;
			device.memberId = SyncFlow.getCurrentMemberId();
			device.productLine = "MelriDor_BloodPressureMonitor";
			device.uuid = "";
			device.macAddress = BpmConnectionManager.deviceAddress;

			// Details are replaced, not merged, so any other keys in an existing record are
			// dropped. Example: bpmUserId 2 gives {"bpmUserId":2}.
			JSONObject ojSettings = new JSONObject();
			ojSettings.put("bpmUserId", bpmUserId);

			device.details = ojSettings.toString();
			// lastSyncTime is set to now on both insert and update.
			device.lastSyncTime = new Date();

			if (isModify)
				SyncFlow.dataManager.updateDevice(device, EditAction.modify);
			else
				SyncFlow.dataManager.insertDevice(device, EditAction.modify);
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// In finally, so the user is taken to MyDeviceActivity and this screen closes whether
			// or not the save succeeded.
			Intent intent = new Intent().setClass(this,
					MyDeviceActivity.class);
			startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
		}
	}

	void logMessage(String message) {
		// Writes to Logcat and to the app log, with the tag in brackets before the message.
		Log.d(tag, message);
		FitUtils.logMessage(SyncFlow.getContext(), "["+tag+"], "+message);
	}

}
