/*
 * Engineering test screen that lists test labels and sends BLE commands through BleController to
 * the device whose MAC address is typed into the text field. Item clicks go to an
 * EngineerCareOneItemListener that is given this activity. onCreate sets the application context
 * on SyncFlow and BleController and calls BleController.init before any command can be sent. Each
 * action method writes a single prebuilt command with fixed values, except the firmware update,
 * the sync and the timed alarm sequence.
 */
package com.melridor.fit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melridor.command2.AlarmFlags;
import com.melridor.command2.CareXSettings;
import com.melridor.command2.DailySummary;
import com.melridor.command2.DeviceInfoCommands;
import com.melridor.command2.DeviceNameCommands;
import com.melridor.command2.HistoryCommands;
import com.melridor.command2.IdleAlertData;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.SyncScope;

import java.util.Date;

public class EngineerCareOneTest extends Activity {

	private EditText macInput;
	private ListView testItemList;
	/**
	 * 23 labels, in the same order as the 23 action methods declared below.
	 */
	private String[] testItems = {
												"Scan Device & Connect",
												"Disconnect Device",
												"Do Firmware Update",
												"Get Health Data",
												"Get Device Basic Info.",
												"Get Device Support Func.",
												"Get Device Timestamp",
												"Get Device Mac Addr.",
												"Get Device Battery Info.",
												"Get Device Serial Number",
												"Set To Current Timestamp",
												"Set Alarm",
												"Set Target Step",
												"Set User Info.",
												"Set Unit",
												"Set Idle Alert",
												"Set Anti-Lost",
												"Set Anti-Lost Parameter",
												"Set Hand Setting",
												"Set Notify Switch All On",
												"Notify Incoming Call",
												"Notify Incoming Call Status",
												"Notify Incoming Message"
												};
	/**
	 * Read when the views are set up and again on each connect; the firmware-update screen
	 * receives whichever value was read last.
	 */
	private String macAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_engineer_careone_test);
		
		initViews();
		
		SyncFlow.setAppContext(this.getApplicationContext());
		BleController.setAppContext(this.getApplicationContext());
		BleController.init();
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	

	public void initViews(){
		macInput = (EditText) findViewById(R.id.et_mac_addr);
		// This is read before the user can type, so connectDevice reads the field again.
		macAddress = macInput.getText().toString();
		
		testItemList = (ListView) findViewById(R.id.lv_test_item);
		
		 ArrayAdapter<String> mAdapter = 
		        new ArrayAdapter<String>(
		                this, 
		                android.R.layout.simple_list_item_1, 
		                testItems);

		testItemList.setAdapter(mAdapter);
		testItemList.setOnItemClickListener(new EngineerCareOneItemListener(this));
		
	}
	
	final void connectDevice(){
		macAddress = macInput.getText().toString();
		BleController.setDeviceAddress(macAddress, null);
		BleController.connect2(false);		
	}
	final void disconnectDevice(){
		BleController.disconnect2();
	}
	final void startFirmwareUpdate(){
		
		// Passes the MAC address and a device-type string under the DFU extra key;
		// FLAG_ACTIVITY_SINGLE_TOP reuses the screen if it is already on top.
		Intent dfuIntent = new Intent().setClass(EngineerCareOneTest.this, CareFirmwareUpdateWarring.class);
		dfuIntent.putExtra(EngineerCareOneTest.this.getString(R.string._KEY_DEVICE_MAC_ADDRESS_), macAddress);
		dfuIntent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", "MelriDor_CAREONE");
		dfuIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dfuIntent);
	}
	
	final void setCareOneAndCloudMode(){
		// Starts a SyncFlow sync that covers the device and the cloud, instead of sending one
		// command.
		SyncFlow.startSync2(SyncScope.careOneAndCloud);
	}
	
	final void getDeviceBasicInfo(){
		// Requests the firmware version.
		BleController.writeFuncCommand(DeviceInfoCommands.getFirmwareVersion());
	}
	final void getDeviceSupportFunc(){
		BleController.writeFuncCommand(DeviceInfoCommands.getHardwareVersion());
	}
	final void getDeviceTimestamp(){
		// Requests the battery level.
		BleController.writeFuncCommand(DeviceInfoCommands.getBatteryLevel());
	}
	final void getDeviceMacAddr(){
		BleController.writeFuncCommand(DeviceInfoCommands.getMacAddress());
	}
	final void getDeviceBatteryInfo(){
		// Requests the serial number.
		BleController.writeFuncCommand(DeviceInfoCommands.getSerialNumber());
	}
	final void getDeviceSerialNumber(){
		// Requests the device name.
		BleController.writeFuncCommand(DeviceNameCommands.requestDeviceName());
	}
	final void setCurrentTimestamp(){
		BleController.writeFuncCommand(SetupCommands.setClock(new Date()));
	}
	/**
	 * Sends seven commands, each stamped one more minute ahead of now (60000 ms × (i+1)), 2000 ms
	 * apart, posted to the main thread's queue so that the thread is not blocked.
	 */
	final void setAlarms(){
		// Each pass stores i in hour, the target hour in minute and the target minute in interval.
		// At 10:15, i=0 targets 10:16 and sends 0, 10, 16 at once, while i=6 targets 10:22 and is
		// sent after 12000 ms.
		AlarmFlags alarms = new AlarmFlags();
		Handler handler = new Handler();
		Date now = new Date();
		alarms.hour = 0;
		alarms.minute = 0;
		alarms.interval = 0;
		alarms.flags = 0;
		for(int i=0; i<7; i++){
			Date newDate = new Date(now.getTime()+(60000 *(i+1)));
			alarms.hour = i;
			alarms.minute = newDate.getHours();
			alarms.interval = newDate.getMinutes();
			// The same alarms object is reused and overwritten on each pass; each command is built
			// before the next pass.
			final byte[] command = SetupCommands.setUserProfile(alarms);
			handler.postDelayed(new Runnable() {
				public void run() {
					BleController.writeFuncCommand(command);
				}
			}, 2000L * i);
		}
	}
	final void setTargetStep(){
		// Sends a step goal of 10000.
		BleController.writeFuncCommand(SetupCommands.setStepGoal(10000));
	}
	final void setUserInfo(){
		// Fixed sample values, passed to setAlarmConfig.
		DailySummary ds = new DailySummary();
		ds.energy = 162;
		ds.distance = 5200;
		ds.activityType = 1;
		ds.year = 1989;
		ds.month = 5;
		ds.day = 29;
		BleController.writeFuncCommand(SetupCommands.setAlarmConfig(ds));
	}
	final void setUnit(){
		CareXSettings cx = new CareXSettings();
		cx.unit = 1;
		cx.mode = 1;
		BleController.writeFuncCommand(SetupCommands.setWearConfig(cx));
	}
	final void setIdleAlert(){
		// 09:00 to 21:00, every 30; 63 has the low six bits set.
		IdleAlertData idle = new IdleAlertData();
		idle.startHour = 9;
		idle.startMinute = 0;
		idle.endHour = 21;
		idle.endMinute = 0;
		idle.interval = 30;
		idle.days = 63;
		BleController.writeFuncCommand(SetupCommands.setDeviceSettings(idle));
	}
	final void setAntiLost(){
		BleController.writeFuncCommand(SetupCommands.setAntiLostEnabled(true));
	}
	final void setAntiLostParameter(){
		// Sends setSedentaryReminder, which takes no arguments.
		BleController.writeFuncCommand(SetupCommands.setSedentaryReminder());
	}
	final void setHandSetting(){
		// Disables the idle alert.
		BleController.writeFuncCommand(SetupCommands.setIdleAlertEnabled(false));
	}
	final void setNotifySwitchAllOn(){
		// Requests a device reboot.
		BleController.writeFuncCommand(SetupCommands.requestReboot());
	}
	final void notifyIncomingCall(){
		// Requests the sport history.
		BleController.writeFuncCommand(HistoryCommands.syncSportHistory());
	}
	final void notifyIncomingCallStatus(){
		// Requests the sleep history.
		BleController.writeFuncCommand(HistoryCommands.syncSleepHistory());
	}
	final void notifyIncomingMessage(){
		// Requests the health summary.
		BleController.writeFuncCommand(HistoryCommands.syncHealthSummary());
	}
}
