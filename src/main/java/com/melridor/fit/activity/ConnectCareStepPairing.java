/*
 * Checks the four-character pairing code for a MelriDor CARE band and records the paired band.
 * onCreate takes the expected code and pairing time from the launching Intent. onResume builds the
 * layout, attaches the input listeners and registers the receiver, which onPause removes again. A
 * correct code clears the CareProfile queue, sends a mode packet and posts StepPairingStopTask 500
 * ms later. savePairedDevice stores the record and a config packet, sends that packet, then opens
 * MyDeviceActivity and finishes, and leaving by Back first calls CareProfile onConnected and
 * cancelCallbacks.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCareStepPairing extends BaseActivity {
	/**
	 * Expected code from the BCDCODE extra; verifyPairingCode compares the input against it and
	 * savePairedDevice splits it into four digits.
	 */
	private String pairCode = "";
	/**
	 * From the PAIRINGTIME extra; savePairedDevice parses it as an int.
	 */
	private String pairingTime = ""; 
	Handler handler16;
	String productName = "";
	String firmwareVersion = "";
	String serialNumber = "";
	/**
	 * Set on a wrong code and cleared again on the next resume.
	 */
	private boolean inputError = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pairCode = this.getIntent().getExtras().getString("BCDCODE");
		pairingTime = this.getIntent().getExtras().getString("PAIRINGTIME");
		handler16 = new Handler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key resets the CareProfile link before the default handling; onBackPressed
			// does the same.
			CareProfile.profile.onConnected();
			CareProfile.profile.cancelCallbacks();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.registerReceiver(this.disconnectReceiver, createIntentFilter());
		
		if(inputError){
			inputError = false;
		}
		// The layout is set here rather than in onCreate, so each resume inflates fresh views
		// without the red error styling, and pairCodeInput and its listeners are bound to the new
		// EditText.
		setContentView(R.layout.connectcaresteppairing);
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_pair_care_pic);
		imageView.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_m16_photo, Bitmap.Config.ARGB_8888, 1));

		pairCodeInput = (EditText) findViewById(R.id.ed_pairingcodes);
		pairCodeInput.setOnKeyListener(new PairingEnterKeyListener(this));
		pairCodeInput.setOnFocusChangeListener(new PairingFocusListener(this));
		pairCodeInput.setOnTouchListener(new PairingTouchListener(this));
		pairCodeInput.addTextChangedListener(new PairingPinTextWatcher(this));
	}

	@Override
	protected void onPause() {
		// Drops anything pending on handler16; the 500 ms task from verifyPairingCode runs on its
		// own Handler and is not removed here.
		handler16.removeCallbacksAndMessages(null);
		try {
	        unregisterReceiver(this.disconnectReceiver);
	    }
	    catch(IllegalArgumentException e) {
	    }
		
		super.onPause();
	}
	
	@Override
	public void onBackClick(View view){
		this.onBackPressed();
	}
	
	public void onOKClick(View view){
		verifyPairingCode();
	}
	EditText pairCodeInput = null;

	final void verifyPairingCode(){
		// This local shadows the field: it holds the typed text, while this.pairCode is the
		// expected code.
		String pairCode = pairCodeInput.getText().toString();
		boolean passed = false;
		// Passes only on exactly four characters that match ignoring case: with expected 0427,
		// input 0427 passes and 427 fails on length.
		if (pairCode.length() == 4 && pairCode.equalsIgnoreCase(this.pairCode)) {
			passed = true;
		}
		
		if(!passed){
			inputError = true;
			ImageView imageView = (ImageView) findViewById(R.id.iv_pair_care_pic);
			imageView.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			
			((TextView)findViewById(R.id.tv_pairingmessage)).setTextColor(Color.RED);
			((TextView)findViewById(R.id.tv_pairingmessage)).setText(R.string.string_layout_pair_care_message_input_error);
			
			pairCodeInput.setText("");
			pairCodeInput.setHintTextColor(Color.RED);
			// Because the field was just cleared, the hint shows the rejected input followed by a
			// tab and X.
			pairCodeInput.setHint(pairCode+"\tX");
		}
		else{
			settingsHelper.show(true);
			CareProfile.profile.clearQueue();
			// Pending commands are dropped before the mode packet, built with the current session
			// id, is sent.
			CareProfile.profile.sendCommand(PacketBuilder.buildModePacket(CareProfile.profile.getSessionId()));
			Handler handler = new Handler();
			handler.postDelayed(new StepPairingStopTask(this), 500);
		}
	}
	
	private BroadcastReceiver disconnectReceiver = new StepPairingReceiver(this);
	
	private static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("Action_Care_Device_Disconnected");
		filter.addAction("Action_Care_Battery_DATA");
		filter.addAction("Action_Care_DATA_Available");
		return filter;
	}

	private boolean isCareDeviceName(String name){
		return name.equals("MelriDor_CARE") || name.equals("MelriDor_CAREX") || name.equals("MelriDor_CAREONE");
	}
	
	final void savePairedDevice(){
		boolean bFound = false;

		try{
			ArrayList<DeviceInfoEntry> savedDeviceList = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
			DeviceInfoEntry deviceEntry = new DeviceInfoEntry();
			if(savedDeviceList != null){
				if(savedDeviceList.size() != 0){
					boolean bOnlyOneCare = false;
					for(int i=0;i<savedDeviceList.size();i++){
						// The first Care-family record found is reused and updated and any later
						// ones are deleted; with none, a new record is inserted.
						if(this.isCareDeviceName(savedDeviceList.get(i).productLine)){
							if(bOnlyOneCare == false){
								deviceEntry = savedDeviceList.get(i);
								bFound = true;
								bOnlyOneCare = true;
							}
							else{
								SyncFlow.dataManager.deleteDevice(savedDeviceList.get(i));
							}
						}
					}
				}
			}
			
			deviceEntry.deviceType = DeviceType.Care;
			
			deviceEntry.lastBatteryInfo = productName;
			deviceEntry.memberId = SyncFlow.getCurrentMemberId();
			deviceEntry.productLine = "MelriDor_CARE";
			deviceEntry.uuid = "";
			deviceEntry.macAddress = CareProfile.profile.getMacAddress();
			
			JSONObject deviceSettings = new JSONObject();
			deviceSettings.put("authorizationCode", CareProfile.profile.getSessionId());
			deviceSettings.put("pairCode", pairCode);
			deviceSettings.put("pairTime", pairingTime);
			deviceSettings.put("uuid", "");
			deviceSettings.put("macAddress", deviceEntry.macAddress);
			deviceSettings.put("serialNumber", serialNumber);
			deviceSettings.put("firmwareVersion", firmwareVersion);
			deviceSettings.put("askUpdateDFU", 0x03);
			

			deviceSettings.put("switchAlarm1",false);
			deviceSettings.put("repeatAlarm1",0);
			deviceSettings.put("alarmClock1TimeStamp",0);
			
			deviceSettings.put("switchAlarm2",false);
			deviceSettings.put("repeatAlarm2",0);
			deviceSettings.put("alarmClock2TimeStamp",0);
			
			deviceSettings.put("switchAlarm3",false);
			deviceSettings.put("repeatAlarm3",0);
			deviceSettings.put("alarmClock3TimeStamp",0);
			
			JSONArray alarmsArray = new JSONArray();
			for(int i=1;i<=10;i++){
				JSONObject alarmItem = new JSONObject();
				alarmItem.put("alarmClockCategory", 0x00);
				alarmItem.put("alarmClockID", i);
				alarmItem.put("alarmClockTimestamp", 0x00);
				alarmItem.put("alarmClockOnOffDays", 0x00);
				alarmsArray.put(alarmItem);
			}
			deviceSettings.put("newAlarmClockArray", alarmsArray);
			deviceEntry.details = deviceSettings.toString();
			
			deviceEntry.lastSyncTime = new Date();
			
			if(bFound)
				SyncFlow.dataManager.updateDevice(deviceEntry, EditAction.modify);
			else
				SyncFlow.dataManager.insertDevice(deviceEntry, EditAction.modify);
			
			SharedPreferences sharedPref = getSharedPreferences("MelriDor_CARE",Context.MODE_MULTI_PROCESS);
			
			// pairingTime is parsed whole and each of the four code characters separately, so code
			// 0427 gives 0, 4, 2, 7. Non-digit text throws NumberFormatException, which the
			// JSONException catch does not take, though the finally block still runs.
			byte[] payloadBytes= PacketBuilder.buildConfigPacket(true, 
					Integer.valueOf(pairingTime).intValue(),
					Integer.valueOf(pairCode.substring(0, 1)).intValue(), 
					Integer.valueOf(pairCode.substring(1, 2)).intValue(),
					Integer.valueOf(pairCode.substring(2, 3)).intValue(),
					Integer.valueOf(pairCode.substring(3, 4)).intValue());
			
			String commandString = "";
	        // Each byte becomes two lowercase hex digits, negative bytes included: {0x1A,
	        // (byte)0xF0} gives 1af0.
	        for (byte b : payloadBytes) {
	            commandString = commandString
	                    + String.format("%02x", b);
	        }
			
			sharedPref.edit().putString("macAddress", deviceEntry.macAddress).commit();
			sharedPref.edit().putString("pairing_request", commandString).commit();
			if (commandString.length()!=0){
				// BigInteger sends its minimal signed form: leading zero bytes are dropped and
				// 0x00 is added before a first byte whose top bit is set, so 8001 goes out as 00
				// 80 01 and 0001 as 01.
				BigInteger authorizationCode = new BigInteger(commandString, 16);
				CareProfile.profile.sendCommand(authorizationCode.toByteArray());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			// Always runs, so the progress dialog closes and MyDeviceActivity opens even when saving failed.
			settingsHelper.dismiss();
			
			Intent myDeviceIntent = new Intent().setClass(ConnectCareStepPairing.this, MyDeviceActivity.class).addFlags(
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	
	    	this.startActivity(myDeviceIntent);
	    	this.finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Same reset as the back key path in onKeyDown, done before the screen closes.
		CareProfile.profile.onConnected();
		CareProfile.profile.cancelCallbacks();
		super.onBackPressed();
	}
}
