/*
 * Handles the pairing-code step for a CareX band. onCreate reads the expected code and pairing
 * time from the intent; onResume registers a receiver for disconnect, battery and data actions,
 * rebuilds the layout and attaches key, focus, touch and text listeners to the code field. OK runs
 * verifyPairCode, which either shows an error state or writes a mode packet and schedules
 * XConnectTask. completePairing keeps one device record for the current member, stores a config
 * packet in shared preferences and on the profile, and then always shows a confirmation dialog.
 * Back disconnects and uninits the shared CareXProfile.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

public class ConnectCareXStepPairing extends BaseActivity {
	
	/**
	 * Expected code from the "BCDCODE" extra; verifyPairCode compares input with it ignoring case,
	 * and completePairing parses its first four characters as single digits.
	 */
	private String bcdCode = "";
	/**
	 * From the "PAIRINGTIME" extra; stored in the record details and parsed as an int for the
	 * config packet.
	 */
	private String pairingTime = "";
	
	/**
	 * These three start empty, and completePairing writes whatever they hold when it runs.
	 */
	String deviceModel = "";
	String firmwareVersion = "";
	String serialNumber = "";
	EditText pairingCodeInput = null;
	/**
	 * Set after a rejected code and cleared on the next resume.
	 */
	private boolean inputError = false;
	
	Handler handler18 = null;
	
	private BroadcastReceiver receiver4 = new XPairingReceiver(this);
	
	
	private static IntentFilter createIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Action_Care_X_Device_Disconnected");
		intentFilter.addAction("Action_Care_X_Battery_DATA");
		intentFilter.addAction("Action_Care_X_DATA_Available");
		return intentFilter;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras; both strings are read once here.
		Bundle bundle = (Bundle) this.getIntent().getExtras();
		bcdCode = bundle.getString("BCDCODE");
		pairingTime = bundle.getString("PAIRINGTIME");
		handler18 = new Handler();
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key tears down the link before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CareXProfile.profile.disconnect();
			CareXProfile.profile.uninit();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(receiver4, createIntentFilter());
		if (inputError) {
			inputError = false;
		}
		// The layout is set on every resume, so the code field and its four listeners are created
		// fresh and earlier error colouring and input are cleared.
		setContentView(R.layout.connectcaresteppairing);
		((ImageView) findViewById(R.id.iv_pair_care_pic)).setImageBitmap(ImageUtility.loadBitmap(this, 
				R.drawable.health_bg_m16_photo, Bitmap.Config.ARGB_8888,1));
		
		pairingCodeInput = (EditText)findViewById(R.id.ed_pairingcodes);
		pairingCodeInput.setOnKeyListener(new XEnterKeyListener(this));
		pairingCodeInput.setOnFocusChangeListener(new XFocusListener(this));
		pairingCodeInput.setOnTouchListener(new XTouchListener(this));
		pairingCodeInput.addTextChangedListener(new XPinTextWatcher(this));
	}
	
@Override
	protected void onPause() {
		// The null token removes every pending callback and message on handler18.
		handler18.removeCallbacksAndMessages(null);
		try
		{
			unregisterReceiver(receiver4);
		}
		catch (IllegalArgumentException e)
		{
			// eat exception due to double unregister
		}
		super.onPause();
	}
	
	
	@Override
	public void onBackClick(View view) {
		onBackPressed();
		
	}


	public void onOKClick(final View view) {
		verifyPairCode();
	}
	
	
	final void verifyPairCode() {
		String inputCode = pairingCodeInput.getText().toString();
		boolean validated = true;
		// Example: "12" fails on length; "1234" passes only if it equals bcdCode ignoring case.
		if (inputCode.length() != 4) {
			validated = false;
		}
		else if (!inputCode.equalsIgnoreCase(bcdCode)) {
			validated = false;
		}
		
		if (!validated) {
			inputError = true;
			((ImageView) findViewById(R.id.iv_pair_care_pic)).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			((TextView)findViewById(R.id.tv_pairingmessage)).setTextColor(Color.RED);
			((TextView)findViewById(R.id.tv_pairingmessage)).setText(R.string.string_layout_pair_care_message_input_error);
			pairingCodeInput.setText("");
			pairingCodeInput.setHintTextColor(Color.RED);
			pairingCodeInput.setHint(inputCode + "\tX");
		}
		else {
			// A valid code starts pairing and writes the mode packet carrying the authorization
			// code; XConnectTask follows 500 ms later.
			settingsHelper.show(true);
			// Empties the profile's command queue before writing the mode packet built from its
			// session id.
			CareXProfile.profile.clearQueue();
			byte[] packet = PacketBuilder.buildModePacket(CareXProfile.profile.getSessionId());
			CareXProfile.profile.writeCommand(packet);
			new Handler().postDelayed(new XConnectTask(this), 500);
		}
	}
	
	
	/**
	 * Exact, case-sensitive match on three product lines; completePairing uses it to find an
	 * existing record of that family.
	 */
	private boolean isValidDeviceName(final String deviceProductLine) {
		return deviceProductLine.equals("MelriDor_CARE")
				|| deviceProductLine.equals("MelriDor_CAREX")
				|| deviceProductLine.equals("MelriDor_CAREONE");
	}
	
	
	
	final void completePairing() {
		try {
			DeviceInfoEntry deviceInfo = new DeviceInfoEntry();
			ArrayList<DeviceInfoEntry> devices = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
			boolean replace = false;
			// No stored devices means a fresh record that will be inserted.
			if (devices == null || devices.size() == 0) {
				deviceInfo = new DeviceInfoEntry();
				replace = false;
			}
			else {
				replace = false;
				// The first matching record is reused and updated and every later match is
				// deleted, so the member ends with one such record; with three entries of which
				// two match, the first match is kept and the second deleted.
				for (int i = 0; i < devices.size(); i++) {
					if (isValidDeviceName(devices.get(i).productLine)) {
						if (!replace) {
							deviceInfo = devices.get(i);
							replace = true;
						}
						else {
							SyncFlow.dataManager.deleteDevice(devices.get(i));
						}
					}
				}
			}
			
			deviceInfo.deviceType = DeviceType.CareX;
			deviceInfo.lastBatteryInfo = deviceModel;
			deviceInfo.memberId = SyncFlow.getCurrentMemberId();
			deviceInfo.productLine = "MelriDor_CAREX";
			deviceInfo.uuid = "";
			deviceInfo.macAddress = CareXProfile.profile.getMacAddress();
			final JSONObject details = new JSONObject();
			details.put("authorizationCode",CareXProfile.profile.getSessionId());
			details.put("pairCode", bcdCode);
			details.put("pairTime", pairingTime);
			details.put("uuid", deviceInfo.uuid);
			details.put("macAddress", deviceInfo.macAddress);
			details.put("serialNumber", serialNumber);
			details.put("firmwareVersion", firmwareVersion);
			details.put("askUpdateDFU", 3);
			details.put("switchAlarm1", false);
			details.put("repeatAlarm1", 0);
			details.put("alarmClock1TimeStamp", 0);
			details.put("switchAlarm2", false);
			details.put("repeatAlarm2", 0);
			details.put("alarmClock2TimeStamp", 0);
			details.put("switchAlarm3", false);
			details.put("repeatAlarm3", 0);
			details.put("alarmClock3TimeStamp", 0);
			JSONArray newAlarmClockArray = new JSONArray();
			// Ten alarm slots with ids 1 to 10, all switched off and zeroed.
			for (int id = 1; id <= 10; id++) {
				JSONObject alarmClockDetail = new JSONObject();
				alarmClockDetail.put("alarmClockCategory", 0);
				alarmClockDetail.put("alarmClockID", id);
				alarmClockDetail.put("alarmClockTimestamp", 0);
				alarmClockDetail.put("alarmClockOnOffDays", 0);
				newAlarmClockArray.put(alarmClockDetail);
			}
			details.put("newAlarmClockArray", newAlarmClockArray);
			deviceInfo.details = details.toString();
			deviceInfo.lastSyncTime = new Date();
			// Update when an existing record was reused, insert otherwise; both calls pass
			// EditAction.modify.
			if (replace)
				SyncFlow.dataManager.updateDevice(deviceInfo, EditAction.modify);
			else
				SyncFlow.dataManager.insertDevice(deviceInfo, EditAction.modify);
			
			final SharedPreferences prefs = getSharedPreferences("MelriDor_CAREX", Context.MODE_MULTI_PROCESS);
			
			final boolean syncMode = true;
			// pairingTime must parse as an int and bcdCode must hold digits; a
			// NumberFormatException passes the JSONException catch, though the finally block still
			// runs.
			final int weight = Integer.valueOf(pairingTime);
			// Each of the four characters becomes one digit: "4821" gives 4, 8, 2 and 1.
			final int id0 = Integer.valueOf(bcdCode.substring(0, 1));
			final int id1 = Integer.valueOf(bcdCode.substring(1, 2));
			final int id2 = Integer.valueOf(bcdCode.substring(2, 3));
			final int id3 = Integer.valueOf(bcdCode.substring(3, 4));
			byte[] packet = PacketBuilder.buildConfigPacket(syncMode, weight, id0, id1, id2, id3);
			String packetString = "";
			// Two lowercase hex digits per byte; a negative byte prints as its unsigned value, so
			// -1 becomes "ff".
			for (byte b : packet) {
				packetString += String.format("%02x", b);
			}
			
			prefs.edit().putString("macAddress", deviceInfo.macAddress).commit();
			// Each commit writes synchronously, the MAC address before the hex packet string.
			prefs.edit().putString("pairing_request", packetString).commit();
			if (packetString.length() != 0) {
				// The round trip through BigInteger drops leading zero bytes and adds a 00 sign
				// byte before a leading byte of 0x80 or more: "0012" becomes one byte 0x12, "ab"
				// becomes 00 ab.
				BigInteger bigInteger = new BigInteger(packetString, 16);
				packet = bigInteger.toByteArray();
				CareXProfile.profile.savePairingRequest(packet);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		finally {
			// Runs after success or a JSON failure: hides the progress dialog and shows the
			// initial-device dialog with its cancel and exit listeners.
			settingsHelper.dismiss();
			HelperUtil.ShowCustomizeDialog(this, null, getString(R.string.string_dialog_message_initial_device),
				getString(R.string.string_ok), getString(R.string.string_cancel), 
				new XCancelDialogClickListener(this), new PairingExitClickListener(this), null)
				.show();
		}
	}
	
	
	
	
	Handler delayHandler = new Handler();
	Runnable delayRunnable = new OpenMyDeviceTask(this);
	
	/**
	 * Each call removes the pending OpenMyDeviceTask, writes an ack packet built from the session
	 * id and reposts the task for 3000 ms, so repeated calls keep pushing it back.
	 */
	final void sendPairingRequest() {
		delayHandler.removeCallbacks(delayRunnable);
		byte[] packet = PacketBuilder.buildAckPacket(CareXProfile.profile.getSessionId());
		CareXProfile.profile.writeCommand(packet);
		
		delayHandler.postDelayed(delayRunnable, 3000);
	}
	
	@Override
	public void onBackPressed() {
		// Disconnects and uninits the profile before the default back handling finishes the
		// screen.
		CareXProfile.profile.disconnect();
		CareXProfile.profile.uninit();
		super.onBackPressed();
	}
	
}
