/*
 * Shows up to ten alarm slots held by SyncFlow, lets the user switch or edit each one, and on back
 * saves them into the device record and calls a sync hook. Slots are 1-based in SyncFlow calls and
 * 0-based in the arrays and views here. Each slot's on/off-days int packs the enabled flag in bit
 * 7 and one repeat day per lower bit, from Sunday in bit 6 down to Saturday in bit 0. Subclasses
 * set alarmCount in initAlarmCount and fill the empty hooks; the base class calls startSync after
 * saving and builds each slot's data in sendAlarm for sendAlarmData.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareTypeAlarmSettingBaseActivity extends BaseActivity {

	protected String deviceName = null;
	protected String firmwareVersion = null;

	/**
	 * Upper bound for updateAlarmTimestamps, which walks every slot up to it even when alarmCount
	 * is smaller; it matches the ten switch and edit click handlers.
	 */
	protected int maxAlarmCount = 10;
	/**
	 * Number of slots shown; it is 0 until a subclass sets it, as in initAlarmCount, and every
	 * array and view lookup in onCreate is sized by it.
	 */
	protected int alarmCount = 0;

	/**
	 * Cleared in each onResume; onDataReceived overrides ignore broadcasts until a sync start sets
	 * it true.
	 */
	protected boolean dataReady = false;

	/**
	 * Intent whose action and extras onDataReceived overrides inspect.
	 */
	protected Intent receivedIntent = null;
	
	/**
	 * Used to post and cancel timeoutRunnable while a sync runs.
	 */
	protected Handler handler2 = null;
	
	/**
	 * 1-based slot that sendAlarm reads from SyncFlow and sends next.
	 */
	protected int syncIndex = 0;

	private DeviceInfoEntry device = null;
	private JSONObject deviceJson;

	/**
	 * 1-based; set by createEditIntent and read in onActivityResult to know which slot the
	 * editor's result belongs to.
	 */
	private int selectedIndex = 0;// 目前選擇的鬧鈴Index

	// 畫面控制項
	private ImageView[] categoryIcons = null;
	private ImageView[] switchViews = null;
	private TextView[] timeViews = null;
	private TextView[] repeatViews = null;

	// 鬧鐘參數
	private int[] categories = null;
	private boolean[] switchStates = null;
	private String[] times = null;
	private String[] repeatTexts = null;

	private BroadcastReceiver receiver2 = new AlarmDataReceiver(this);
	
	protected Runnable timeoutRunnable = new AlarmTimeoutTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_alarm_setting);

		handler2 = new Handler();

		deviceName = getIntent().getStringExtra("DeviceName");

		// 從資料庫中取得Device的設置資訊(firmwareVersion, deviceJson, device)
		{
			// Picks the first of the current member's devices whose productLine equals the
			// DeviceName extra.
			for (DeviceInfoEntry item : SyncFlow.dataManager.getDevicesById(SyncFlow
					.getCurrentMemberId())) {
				if (item.productLine.equals(deviceName)) {
					device = item;
					break;
				}
			}

			try {
				// deviceJson is kept because saveAndExit writes the alarms back into it and stores
				// it as the device's details.
				deviceJson = new JSONObject(device.details);
				firmwareVersion = deviceJson.optString("firmwareVersion");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Must run before the view arrays are allocated, since their sizes come from alarmCount.
		initAlarmCount();

		// 初始化畫面
		{
			categoryIcons = new ImageView[alarmCount];
			switchViews = new ImageView[alarmCount];
			timeViews = new TextView[alarmCount];
			repeatViews = new TextView[alarmCount];

			String strActID = "";
			int actID = 0;
			for (int i = 0; i < alarmCount; i++) {
				// 顯示icon
				strActID = "alarm_category" + (i + 1);
				// Resolves ids by name, so for i = 2 the slot uses views such as alarm_time3; the
				// layout needs one of each view per shown slot.
				actID = getResources().getIdentifier(strActID, "id",
						getPackageName());
				categoryIcons[i] = (ImageView) findViewById(actID);

				// 顯示開關狀態
				strActID = "alarm_switch" + (i + 1);
				actID = getResources().getIdentifier(strActID, "id",
						getPackageName());
				switchViews[i] = (ImageView) findViewById(actID);

				// 顯示Time
				strActID = "alarm_time" + (i + 1);
				actID = getResources().getIdentifier(strActID, "id",
						getPackageName());
				timeViews[i] = (TextView) findViewById(actID);

				// 顯示Repeat
				strActID = "alarm_repeat" + (i + 1);
				actID = getResources().getIdentifier(strActID, "id",
						getPackageName());
				repeatViews[i] = (TextView) findViewById(actID);
			}
		}

		// 初始化鬧鈴參數
		categories = new int[alarmCount];
		switchStates = new boolean[alarmCount];
		times = new String[alarmCount];
		repeatTexts = new String[alarmCount];

		// Placeholders only; updateViews below overwrites every entry from SyncFlow.
		for (int i = 0; i < alarmCount; i++) {
			categories[i] = 0;
			switchStates[i] = false;
			times[i] = "00:00";
			repeatTexts[i] = "";
		}

		// 顯示鬧鈴設置
		updateViews();

		// Runs after the first display, so an alarm it switches off still shows as on until the
		// updateViews in onResume.
		clearExpiredAlarms();
	}
	
	/**
	 * Hook for subclasses to set alarmCount; empty here, so the base class alone shows no slots.
	 */
	protected void initAlarmCount() {
		
	}

	// 顯示鬧鈴設置
	private void updateViews() {
		
		// Copies each slot from SyncFlow, turning seconds since midnight into HH:MM, bit 7 into
		// the switch state and the day bits into marked-up text.
		for (int i = 0; i < alarmCount; i++) {
			categories[i] = SyncFlow.getAlarmCategory(i + 1);
			times[i] = formatTime(SyncFlow.getAlarmTimestamp(i + 1));
			switchStates[i] = isSwitchOn(SyncFlow.getAlarmOnOffDays(i + 1));
			repeatTexts[i] = formatRepeatDays(SyncFlow.getAlarmOnOffDays(i + 1));
		}

		for (int i = 0; i < alarmCount; i++) {
			// Categories 0 to 6 each pick an icon; any other value leaves the previous image in
			// place.
			switch (categories[i]) {
			case 0:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_getup);
				break;
			case 1:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_sleep);
				break;
			case 2:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_meeting);
				break;
			case 3:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_fitness);
				break;
			case 4:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_date);
				break;
			case 5:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_gathering);
				break;
			case 6:
				categoryIcons[i].setImageResource(R.drawable.icon_remind_other);
				break;
			}
			switchViews[i].setSelected(switchStates[i]);
			timeViews[i].setText(times[i]);
			// The repeat text is HTML font markup from formatRepeatDays, so it goes through
			// Html.fromHtml to show the day colours.
			repeatViews[i].setText(Html.fromHtml(repeatTexts[i]));
		}
	}

	// 清除過期鬧鈴
	private void clearExpiredAlarms() {
		Calendar dateTime = null;

		for (int i = 0; i < alarmCount; i++) {
			// A zero datestamp means no pending one-shot date, so the slot is skipped;
			// updateAlarmTimestamps gives a nonzero date only to slots whose value is exactly
			// 0x80.
			int alarmDatestamp = SyncFlow.getAlarmDatestamp(i + 1);
			if (alarmDatestamp == 0)
				continue;

			int alarmTimestamp = SyncFlow.getAlarmTimestamp(i + 1);

			dateTime = Calendar.getInstance();

			dateTime.setTime(new Date());

			// This must use the same formula as updateAlarmTimestamps, because only the order of
			// the two values is compared. The day count is year*372 + month(1-12)*31 + day, so
			// month 3, day 5 gives year*372 + 98.
			int nowDatestamp = dateTime.get(Calendar.YEAR) * 372
					+ (dateTime.get(Calendar.MONTH) + 1) * 31
					+ dateTime.get(Calendar.DAY_OF_MONTH);

			// Seconds since midnight to the minute, the same unit as the stored alarm time; 07:30
			// gives 27000.
			int nowTimestamp = dateTime.get(Calendar.HOUR_OF_DAY) * 3600 + dateTime.get(Calendar.MINUTE) * 60;

			int index = i + 1;

			// An alarm from an earlier day, or from today at or before the current minute, has
			// already fired: it is switched off and its datestamp cleared so it is not checked
			// again.
			if (alarmDatestamp < nowDatestamp) {
				SyncFlow.setAlarmEnabled(index, false);
				SyncFlow.setAlarmDatestamp(index, 0);
			} else if (alarmDatestamp == nowDatestamp
					&& alarmTimestamp <= nowTimestamp) {
				SyncFlow.setAlarmEnabled(index, false);
				SyncFlow.setAlarmDatestamp(index, 0);
			}
		}
	}

	/**
	 * Empty filter by default; subclasses add the actions their receiver should get.
	 */
	protected IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		return intentFilter;
	}

	@Override
	protected void onResume() {
		dataReady = false;

		// Registered here and unregistered in onPause, so broadcasts arrive only while the screen
		// is in the foreground.
		registerReceiver(receiver2, createIntentFilter());

		// Refreshes from SyncFlow on each return, which shows what onActivityResult wrote, since
		// Android calls that before onResume.
		updateViews();

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Catches the IllegalArgumentException thrown when the receiver is not registered.
			unregisterReceiver(receiver2);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	// 格式化鬧鈴時間
	private String formatTime(final int timestamp) {
		int hour = 0;
		int minute = 0;

		// Splits seconds since midnight; 27000 gives hour 7 and minute 30, padded below to
		// "07:30". Hours are not wrapped, so 86400 would show "24:00".
		hour = timestamp / 3600;
		minute = (timestamp % 3600) / 60;

		String strHour = String.valueOf(hour);
		String strMinute = String.valueOf(minute);
		if (strHour.length() == 1) {
			strHour = "0" + strHour;
		}
		if (strMinute.length() == 1) {
			strMinute = "0" + strMinute;
		}
		return strHour + ":" + strMinute;
	}

	// 取得Switch狀態
	private boolean isSwitchOn(final int onOffDays) {
		// Bit 7 is the enabled flag; 0x80 and 0xC1 are on, 0x41 is off.
		boolean isOn = (((onOffDays >> 7) & 0x01) == 0x01) ? true : false;
		return isOn;
	}

	// 格式化鬧鈴星期
	private String formatRepeatDays(final int onOffDays) {

		// Builds Monday through Saturday then Sunday, each set day in black and each unset one in
		// light grey, with a comma after every day but Sunday; 0x41 (bits 6 and 0) gives black Sat
		// and Sun and grey Mon to Fri.
		String output = "";

		boolean repeatMon = (((onOffDays >> 5) & 0x01) == 0x01) ? true : false;
		if (repeatMon) {
			output += "<font color='black'>" + getString(R.string.string_ids_monday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_monday_aka) + ",</font>";
		}

		boolean repeatTue = (((onOffDays >> 4) & 0x01) == 0x01) ? true : false;
		if (repeatTue) {
			output += "<font color='black'>" + getString(R.string.string_ids_tuesday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_tuesday_aka) + ",</font>";
		}

		boolean repeatWed = (((onOffDays >> 3) & 0x01) == 0x01) ? true : false;
		if (repeatWed) {
			output += "<font color='black'>" + getString(R.string.string_ids_wednesday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_wednesday_aka) + ",</font>";
		}

		boolean repeatThu = (((onOffDays >> 2) & 0x01) == 0x01) ? true : false;
		if (repeatThu) {
			output += "<font color='black'>" + getString(R.string.string_ids_thursday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_thursday_aka) + ",</font>";
		}

		boolean repeatFri = (((onOffDays >> 1) & 0x01) == 0x01) ? true : false;
		if (repeatFri) {
			output += "<font color='black'>" + getString(R.string.string_ids_friday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_friday_aka) + ",</font>";
		}

		boolean repeatSat = ((onOffDays & 0x01) == 0x01) ? true : false;
		if (repeatSat) {
			output += "<font color='black'>" + getString(R.string.string_ids_saturday_aka) + ",</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_saturday_aka) + ",</font>";
		}

		boolean repeatSun = (((onOffDays >> 6) & 0x01) == 0x01) ? true : false;
		if (repeatSun) {
			output += "<font color='black'>" + getString(R.string.string_ids_sunday_aka) + "</font>";
		} else {
			output += "<font color='#e6e6e6'>" + getString(R.string.string_ids_sunday_aka) + "</font>";
		}
		return output;
	}

	// 切換Switch狀態
	private void toggleSwitch(final int index) {
		// index is 1-based; slots beyond alarmCount have no view, so their clicks are ignored.
		if (index <= alarmCount) {
			int actIndex = index - 1;
			switchStates[actIndex] = !switchStates[actIndex];
			switchViews[actIndex].setSelected(switchStates[actIndex]);

			// Written straight to SyncFlow so saveAndExit and later syncs see the change.
			SyncFlow.setAlarmEnabled(index, switchStates[actIndex]);
		}
	}

	// Switch點擊事件
	public void onAlarmSwitchClicked1(View v) {
		toggleSwitch(1);
	}

	public void onAlarmSwitchClicked2(View v) {
		toggleSwitch(2);
	}

	public void onAlarmSwitchClicked3(View v) {
		toggleSwitch(3);
	}

	public void onAlarmSwitchClicked4(View v) {
		toggleSwitch(4);
	}

	public void onAlarmSwitchClicked5(View v) {
		toggleSwitch(5);
	}

	public void onAlarmSwitchClicked6(View v) {
		toggleSwitch(6);
	}

	public void onAlarmSwitchClicked7(View v) {
		toggleSwitch(7);
	}

	public void onAlarmSwitchClicked8(View v) {
		toggleSwitch(8);
	}

	public void onAlarmSwitchClicked9(View v) {
		toggleSwitch(9);
	}

	public void onAlarmSwitchClicked10(View v) {
		toggleSwitch(10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 1: // 編輯鬧鈴
			// Results go to the slot remembered in selectedIndex; a cancelled edit changes
			// nothing.
			if (resultCode == EditAlarmActivity.RESULT_OK) {
				Bundle bundle = data.getExtras();

				SyncFlow.setAlarmCategory(selectedIndex,
						bundle.getInt("alarmClockCategory"));

				SyncFlow.setAlarmTimestamp(selectedIndex,
						bundle.getInt("alarmClockTimestamp"));

				SyncFlow.setAlarmOnOffDays(selectedIndex,
						bundle.getInt("alarmClockRepeatDays"));
			}
			break;
		}
	}

	// 點擊鬧鈴開啟編輯(requestCode: 1)
	private Intent createEditIntent(int index) {
		// Remembered because onActivityResult gets no slot number back from the editor.
		selectedIndex = index;
		Intent intent = new Intent(this, EditAlarmActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		intent.putExtra("alarmClockCategory",
				SyncFlow.getAlarmCategory(selectedIndex));
		intent.putExtra("alarmClockTimestamp",
				SyncFlow.getAlarmTimestamp(selectedIndex));
		// Masking with 0x7F clears the enabled bit, so the editor gets only the seven day bits;
		// 0xC1 becomes 0x41.
		intent.putExtra("alarmClockRepeatDays",
				SyncFlow.getAlarmOnOffDays(selectedIndex) & 0x7F);

		return intent;
	}

	// 鬧鈴Edit點擊事件
	public void onEditAlarmClicked1(View v) {
		// Every edit click uses request code 1, the only code onActivityResult handles.
		startActivityForResult(createEditIntent(1), 1);
	}

	public void onEditAlarmClicked2(View v) {
		startActivityForResult(createEditIntent(2), 1);
	}

	public void onEditAlarmClicked3(View v) {
		startActivityForResult(createEditIntent(3), 1);
	}

	public void onEditAlarmClicked4(View v) {
		startActivityForResult(createEditIntent(4), 1);
	}

	public void onEditAlarmClicked5(View v) {
		startActivityForResult(createEditIntent(5), 1);
	}

	public void onEditAlarmClicked6(View v) {
		startActivityForResult(createEditIntent(6), 1);
	}

	public void onEditAlarmClicked7(View v) {
		startActivityForResult(createEditIntent(7), 1);
	}

	public void onEditAlarmClicked8(View v) {
		startActivityForResult(createEditIntent(8), 1);
	}

	public void onEditAlarmClicked9(View v) {
		startActivityForResult(createEditIntent(9), 1);
	}

	public void onEditAlarmClicked10(View v) {
		startActivityForResult(createEditIntent(10), 1);
	}

	// 返回鍵按下事件
	@Override
	public void onBackClick(View v) {
		saveAndExit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 手機返回鍵
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key is routed to saveAndExit, the same as onBackClick, so leaving
			// saves the alarms and starts a sync.
			saveAndExit();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hook for subclasses to act on receivedIntent; empty here.
	 */
	protected void onDataReceived() {
		
	}

	private void updateAlarmTimestamps() {
		for (int i = 0; i < maxAlarmCount; i++) {
			int onOffDays = SyncFlow.getAlarmOnOffDays(i + 1);

			// Only 0x80, switched on with no repeat day, is a one-shot alarm that needs a date;
			// every other slot gets datestamp 0 so clearExpiredAlarms skips it.
			if (onOffDays == 0x80) {
				int alarmTimestamp = SyncFlow.getAlarmTimestamp(i + 1);

				Calendar dateTime = Calendar.getInstance();
				dateTime.setTime(new Date());

				dateTime.set(Calendar.HOUR_OF_DAY, 0);
				dateTime.set(Calendar.MINUTE, 0);
				dateTime.set(Calendar.SECOND, 0);

				// Today's midnight plus the alarm's seconds; 27000 gives today at 07:30.
				dateTime.setTimeInMillis(dateTime.getTimeInMillis()
						+ alarmTimestamp * 1000);

				String sAlarm = AppConfig.dateTimeFormat.format(dateTime
						.getTime());
				String sNow = AppConfig.dateTimeFormat.format(new Date());

				// If that time is not after now, compared as text in AppConfig.dateTimeFormat, the
				// alarm next fires tomorrow, so the date moves a day ahead; 07:30 set at 08:00
				// gets tomorrow's date.
				if (sAlarm.compareTo(sNow) <= 0) {
					dateTime.add(Calendar.DAY_OF_YEAR, 1);
				}

				// Same day count as clearExpiredAlarms, so the two values can be compared.
				int nowDatestamp = dateTime.get(Calendar.YEAR) * 372
						+ (dateTime.get(Calendar.MONTH) + 1) * 31
						+ dateTime.get(Calendar.DAY_OF_MONTH);

				SyncFlow.setAlarmDatestamp(i + 1, nowDatestamp);
			} else {
				SyncFlow.setAlarmDatestamp(i + 1, 0);
			}
		}
	}

	private void saveAndExit() {
		// Runs first so the datestamps are current before the alarms become JSON.
		updateAlarmTimestamps();

		// 1. 將鬧鈴json更新到deviceJson
		try {
			JSONArray alarmArray = SyncFlow.toAlarmJsonArray();

			JSONArray array = deviceJson.optJSONArray("newAlarmClockArray");

			for (int i = 0; i < alarmArray.length(); i++) {
				// Replaces the existing entries position by position; any exception in this block
				// is only printed, and the device is still saved below.
				array.put(i, alarmArray.getJSONObject(i));
			}
			deviceJson.put("newAlarmClockArray", array);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 2. 更新deviceJson到device
		device.setDetails(deviceJson.toString());
		// 3. 更新device到DB
		SyncFlow.dataManager.updateDevice(device, EditAction.modify);

		// 4. sync
		startSync();
	}
	
	/**
	 * Hook run after saving; empty here, so the base class saves without sending anything.
	 */
	protected void startSync() {
		
	}
	
	/**
	 * Hook for sending the clock to the device; empty here.
	 */
	protected void sendTimeSync() {
		
	}
	
	/**
	 * Unpacks the on/off-days of the slot in syncIndex into a flag and a seven-entry day array
	 * ordered Sunday to Saturday, then passes them with time and category to sendAlarmData; 0xC1
	 * gives onoff 1 and days {1,0,0,0,0,0,1}.
	 */
	protected void sendAlarm() {
		// 同步鬧鈴

		byte[] remindDays = new byte[7];

		int index = syncIndex;

		int category = SyncFlow.getAlarmCategory(index);
		int timestamp = SyncFlow.getAlarmTimestamp(index);
		int onOffDays = SyncFlow.getAlarmOnOffDays(index);

		int onoff = 0;

		onoff = ((onOffDays >> 7) & 0x01) == 0x01 ? 1 : 0;
		remindDays[0] = ((onOffDays >> 6) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[1] = ((onOffDays >> 5) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[2] = ((onOffDays >> 4) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[3] = ((onOffDays >> 3) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[4] = ((onOffDays >> 2) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[5] = ((onOffDays >> 1) & 0x01) == 0x01 ? (byte) 1 : 0;
		remindDays[6] = ((onOffDays >> 0) & 0x01) == 0x01 ? (byte) 1 : 0;

		sendAlarmData(index, onoff, remindDays, timestamp, category);
	}
	
	/**
	 * Hook that transmits one slot's data; empty here.
	 */
	protected void sendAlarmData(final int index, final int onoff, final byte[] remindDays, final int timestamp, final int category) {
		
	}
	
	/**
	 * Non-cancellable notice; its OK button uses AlarmCancelListener.
	 */
	protected void showSyncDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(CareTypeAlarmSettingBaseActivity.this);
		dialog.setMessage(R.string.ids_dialog_needSyncCare_later);
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.string_ok,
				new AlarmCancelListener(this));
		dialog.show();
	}
}
