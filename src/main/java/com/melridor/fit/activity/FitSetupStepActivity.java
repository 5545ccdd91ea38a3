/*
 * Drives a scale through setup for one family member. The Next button either asks an
 * already-connected scale to set its time or starts a scan. BLE events arriving through onRawData
 * then move the state field from connecting to connected, then to time set, settings sent and
 * finally success. An "Action_OK" acknowledgement is read according to the state the previous step
 * left. On the final acknowledgement the member's scale record is written and any Fit_Plus record
 * for that member is deleted.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FitSetupStepActivity extends BaseActivity {
	/**
	 * Current step of the exchange; onRawData reads it to decide what an acknowledgement means,
	 * and the delayed UTC runnable only acts while it is still ScalesConnected.
	 */
	CareCommand state = CareCommand.none;
	/**
	 * Both are read from the launching intent on every onResume and stay -1 when the extra is
	 * absent; memberIndex indexes familyMembers and scalesId is sent to the scale and stored in
	 * the device record.
	 */
	int memberIndex = -1, scalesId = -1;
	CompoundButton.OnCheckedChangeListener weightCheckedListener = new FitSetupStepShowWeightListener(
			this);
	public Handler stateHandler = new FitSetupStepMessageHandler(this);
	/**
	 * Armed for 8 s on each resume and cleared when Next is pressed or the activity pauses.
	 */
	Handler timeoutHandler = new FitSetupStepKeepAliveHandler(this);
	/**
	 * Guards register and unregister so the receiver is not registered twice or unregistered while
	 * not registered, which Android rejects with an exception.
	 */
	private boolean receiverRegistered = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fit_setup_step);
		((RadioButton) findViewById(R.id.rb_ShowWeight))
				.setOnCheckedChangeListener(weightCheckedListener);
		((RadioButton) findViewById(R.id.rb_HideWeight))
				.setOnCheckedChangeListener(weightCheckedListener);
	}

	public void onShowWeightClick(View v) {
		((RadioButton) findViewById(R.id.rb_ShowWeight)).setChecked(true);
	}

	public void onHideWeightClick(View v) {
		((RadioButton) findViewById(R.id.rb_HideWeight)).setChecked(true);
	}

	/**
	 * Returns true only when an adapter exists and is on; otherwise it launches the system request
	 * to enable Bluetooth and returns false, so Next does nothing until it is pressed again.
	 */
	private Boolean checkBluetoothEnabled() {
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = btManager.getAdapter();
		Boolean isBtEnabled = (btAdapter != null) && btAdapter.isEnabled();
		if (!isBtEnabled) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 8193);
		}
		return isBtEnabled;
	}

	public void onNextClick(View v) {
		if (checkBluetoothEnabled()) {
			settingsHelper.show(true);
			timeoutHandler.removeCallbacksAndMessages(null);
			if (ScaleBleManager.isConnected) { // Scale has been connected, set
													// UTC time first
				state = CareCommand.ScalesSetUTCTime;
				// Time is sent as whole seconds since the epoch, e.g. a clock reading of
				// 12,345,678 ms is sent as 12,345.
				ScaleBleManager.requestSetUtcTime((int) (new Date().getTime() / 1000));
			} else {
				state = CareCommand.ScalesConnecting;
				ScaleBleManager.startScanning();
			}
			stateHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			registerReceiver(receiver, new IntentFilter("SCALE_BROATCAST_STRING"));
			receiverRegistered = true;
		}
		this.memberIndex = getIntent().getIntExtra(
				getString(R.string._KEY_CHOICE_MEMBER_), -1);
		this.scalesId = getIntent().getIntExtra(
				getString(R.string._KEY_CHOICE_SCALES_ID_), -1);
		timeoutHandler.sendEmptyMessageDelayed(0, 8000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the settings dialog is showing, the receiver stays registered so scale events keep
		// arriving during the exchange; onDestroy unregisters it later.
		if (!settingsHelper.isShowing()) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		timeoutHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}

	@Override
	public void onRawData(int index, String action, byte[] data) {
		if (action.equals("Action_Services_Available")) {
			state = CareCommand.ScalesConnected;
			// The UTC request goes 3 s later, without blocking the main thread. If another
			// callback changes state during the wait, the UTC request is skipped.
			handler.postDelayed(new Runnable() {
				public void run() {
					if (state == CareCommand.ScalesConnected) {
						state = CareCommand.ScalesSetUTCTime;
						ScaleBleManager
								.requestSetUtcTime((int) (new Date().getTime() / 1000));
					}
				}
			}, 3000);
		} else if (action.equals("Action_Services_failed")) {
			// For both failed services and disconnection, a first data byte of 1 restarts scanning
			// and any other value ends the exchange with state none.
			if (data[0] == 1) {
				state = CareCommand.ScalesConnecting;
				ScaleBleManager.startScanning();
			} else {
				state = CareCommand.none;
			}
		} else if (action.equals("Action_Device_Disconnected")) {
			if (data[0] == 1) {
				state = CareCommand.ScalesConnecting;
				ScaleBleManager.startScanning();
			} else {
				state = CareCommand.none;
			}
		} else if (action.equals("Action_Scan_Timeout")) {
			state = CareCommand.failed;
		} else if (action.equals("Action_OK")) {
			if (state == CareCommand.ScalesSetUTCTime) {
				int age = FitUtils.calculateAge(familyMembers
						.get(memberIndex).birthday);
				// Gender code: female stays 0, male becomes 1, any other value 3.
				int gender = 0;
				if (familyMembers.get(memberIndex).gender != UserGender.female) {
					gender = (familyMembers.get(memberIndex).gender == UserGender.male) ? 1
							: 3;
				}
				byte[] height = new byte[4];
				String heightString = AppConfig.weightFormat
						.format(familyMembers.get(memberIndex).height);
				// Imperial height is split into feet and inches, e.g. 170 cm / 2.54 = 66.93 in
				// gives 5 ft (66.93 / 12 truncated) and 6 in (66.93 % 12 = 6.93 truncated). A '.'
				// is then inserted after the third character, so index 3 is the character skipped
				// below.
				if (SyncFlow.unitSystem == UnitSystem.Imperial) {
					float totalInches = familyMembers.get(memberIndex).height / 2.54f;
					heightString = new StringBuilder(
							AppConfig.twoDigitFormat.format((int) (totalInches / 12f)))
							.append(AppConfig.twoDigitFormat
									.format((int) (totalInches % 12f)))
							.toString();
					heightString = new StringBuilder(
							heightString.substring(0, 3)).append(".")
							.append(heightString.substring(3)).toString();
				}
				// Four ASCII digits, skipping the decimal point
				height[0] = (byte) heightString.charAt(0);
				height[1] = (byte) heightString.charAt(1);
				height[2] = (byte) heightString.charAt(2);
				height[3] = (byte) heightString.charAt(4);
				// State changes before the request so the next Action_OK is read as the settings
				// acknowledgement.
				state = CareCommand.ScalesSetSetting;
				ScaleBleManager.requestSetSetting(scalesId, age, gender,
						familyMembers.get(memberIndex).privacy.ordinal(),
						SyncFlow.unitSystem.ordinal(), height);
			} else if (state == CareCommand.ScalesSetSetting) {
				// On the final acknowledgement the records are written before the member's sync
				// time is saved, and success is set last.
				deleteFitPlusRecord();
				resetScaleState();
				saveScaleRecord();
				familyMembers.get(memberIndex).lastSyncTime = new Date();
				SyncFlow.dataManager.updateMember(familyMembers.get(memberIndex),
						EditAction.none);
				state = CareCommand.success;
			}
		}
	}

	/**
	 * Updates the member's existing Scale100 record or inserts a new one, storing the scale MAC
	 * address and details JSON of the form {"scale100id": scalesId}, which MyDeviceActivity reads
	 * back.
	 */
	private void saveScaleRecord() {
		try {
			Boolean modifyFlag = true;
			DeviceInfoEntry info = SyncFlow.dataManager.getDeviceByType(
					SyncFlow.getCurrentMemberId(), DeviceType.Scale100);
			if (info == null) {
				modifyFlag = false;
				info = new DeviceInfoEntry();
			}
			info.deviceType = DeviceType.Scale100;
			info.memberId = SyncFlow.getCurrentMemberId();
			info.productLine = "MelriDor_Fit";
			info.uuid = "";
			info.macAddress = ScaleBleManager.deviceAddress;
			JSONObject json = new JSONObject();
			json.put("scale100id", scalesId);
			info.details = json.toString();
			info.lastSyncTime = new Date();
			if (modifyFlag)
				SyncFlow.dataManager.updateDevice(info, EditAction.modify);
			else
				SyncFlow.dataManager.insertDevice(info, EditAction.modify);
		} catch (JSONException excpe) {
			excpe.printStackTrace();
		}
	}

	private void resetScaleState() {
	}

	/**
	 * Marks the current member's Fit_Plus record deleted, if one exists, so that device stops
	 * being listed.
	 */
	private void deleteFitPlusRecord() {
		DeviceInfoEntry info = SyncFlow.dataManager.getDeviceByType(
				SyncFlow.getCurrentMemberId(), DeviceType.Fit_Plus);
		if (info != null) {
			SyncFlow.dataManager.updateDevice(info, EditAction.delete);
		}

	}
}
