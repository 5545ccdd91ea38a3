/*
 * Pairing screen for the Care One band: it makes sure Bluetooth is on, drops any old link, scans
 * for the band and stores it as the member's single Care-family device. onNextClick and
 * onActivityResult both show a progress dialog and post a step 500 ms later. startScan removes old
 * bonds, starts an LE scan and posts a 15 s timeout on handler14. disconnectReceiver is registered
 * in onResume and removed in onPause, so four Care One broadcasts reach it only while the screen
 * is in front. showRebootBluetoothDialog tears the link down and offers retry or cancel, and
 * saveCareOneDevice writes the device record and preferences, then opens MyDeviceActivity and
 * finishes.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.DeviceInfo;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.NotificationListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectCareOneStepActivity extends BaseActivity {
	/**
	 * Holds the scan timeout posted by startScan; created in onCreate so it exists before onPause
	 * empties it.
	 */
	Handler handler14;
	/**
	 * Kept so a newer reboot dialog can dismiss the one already shown.
	 */
	private  AlertDialog rebootDialog = null;
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Set by startScan and reset by showRebootBluetoothDialog.
	 */
	boolean scanning = false;
	/**
	 * productName, firmwareVersion and serialNumber stay empty unless assigned before
	 * saveCareOneDevice, which copies them into the saved record.
	 */
	String productName = "";
	String firmwareVersion = "";
	String serialNumber = "";
    /**
     * Runs only nextStepRunnable, apart from handler14, so onNextClick can cancel that one step
     * without touching the scan timeout.
     */
    private Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectcarestepactivity);
		
		ImageView imageView = (ImageView) findViewById(R.id.iv_connect_care_pic);
		imageView.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_m15_conn_careone, Bitmap.Config.ARGB_8888, 1));
		
		((TextView)findViewById(R.id.tv_connectFitTitle)).setText(R.string.string_layout_connect_careone_title);
		((TextView)findViewById(R.id.tv_connectFitMessage)).setText(R.string.string_layout_connect_careone_message);
		
		handler14 = new Handler();
		// Kept for startScan and onDestroy; ensureBluetoothEnabled and startScan fetch their own
		// adapter for their checks.
		bluetoothAdapter = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Registered on every resume and removed on every pause, so broadcasts are handled only
		// while this screen is resumed.
		registerReceiver(disconnectReceiver, createIntentFilter());
		
		// Asks for a new Care One connection only when BleController reports no ready link; an
		// existing link is left as it is.
		if(BleController.isConnectionReady() == false)
			NotificationListener.connectCareOne();
	}
	
	@Override
	protected void onPause() {
		// This clears every pending message on handler14, including the 15 s scan timeout posted
		// by startScan, so it cannot run after the screen leaves; the LE scan stops at destroy.
		handler14.removeCallbacksAndMessages(null);
		try {
		    // unregisterReceiver throws IllegalArgumentException when the receiver is not
		    // registered; that case is ignored so onPause still completes.
		    unregisterReceiver(disconnectReceiver);
		} catch (IllegalArgumentException e) {
		}
		
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		bluetoothAdapter.stopLeScan(scanCallback);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Same request code that ensureBluetoothEnabled uses for the system Bluetooth prompt.
		if(requestCode == 8193){
			// If the user declines to turn Bluetooth on, the screen is left.
			if(resultCode != RESULT_OK){
				onBackPressed();
			}
			else{
				settingsHelper.show(false);
				// Posted on a new Handler rather than handler14, so onPause does not remove it.
				Handler handler = new Handler();
				handler.postDelayed(new ConnectCareOneNextRunnable(this), 500);
			}
		}
	}
	
	private static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();

		// Only these four actions reach disconnectReceiver.
		filter.addAction("Action_CareOne_Device_Disconnected");
		filter.addAction("Action_CareOne_Services_failed");
		filter.addAction("Action_CareOne_DATA_Available_2");
		filter.addAction("Action_CareOne_DATA_Available_4");
		

		return filter;
	}
	
	/**
	 * Returns false and launches the system enable prompt when there is no adapter or it is off;
	 * the user's answer comes back through onActivityResult, which continues the flow.
	 */
	private Boolean ensureBluetoothEnabled(){
		BluetoothAdapter bluetoothAdapter = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 8193);
			return false;
		}
		return true;
	}
	
	final void showRebootBluetoothDialog(){
		this.scanning = false;
		settingsHelper.dismiss();

		// Clears the stored address, disconnects and drops queued callbacks, the same teardown
		// onNextClick performs before retrying.
		BleController.setDeviceAddress("", null);
		
		BleController.disconnect2();
		BleController.cancelPendingCallbacks();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ids_dialog_rebootbt_title);
		builder.setMessage(R.string.ids_dialog_rebootbt_msg);
		builder.setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes, new ConnectCareOneRetryListener(this));
		builder.setNegativeButton(R.string.ids_dialog_rebootbt_btn_no, new ConnectCareOneNoOpListener(this));
		// Any earlier dialog is dismissed first, so at most one reboot dialog is held.
		if(rebootDialog != null){
			rebootDialog.dismiss();
			rebootDialog = null;
		}
		rebootDialog = builder.create();

		rebootDialog.show();
	}
	
	private final int retryDelayMillis = 500;
    private Runnable nextStepRunnable = new ConnectCareOneTimeoutRunnable(this);
    
	public void onNextClick(View view){
        // Cancels a step still pending from an earlier tap, so repeated taps restart the 500 ms
        // wait instead of queuing several runs.
        uiHandler.removeCallbacks(nextStepRunnable);

		// When Bluetooth is off nothing else happens here; onActivityResult picks up after the
		// user answers the prompt.
		if(ensureBluetoothEnabled()){
			BleController.setDeviceAddress("", null);
			BleController.disconnect2();
			BleController.cancelPendingCallbacks();
			settingsHelper.show(false);
            uiHandler.postDelayed(nextStepRunnable,retryDelayMillis);
        }
	}
	
	private BroadcastReceiver disconnectReceiver = new ConnectCareOneDataReceiver(this);
	
	/**
	 * Replaced by a new empty list at each startScan.
	 */
	ArrayList<DeviceInfo> foundDevices = new ArrayList<DeviceInfo>();
	private final int scanTimeoutMillis = 15 * 1000;
	private final String careOneName = "Care One";
    String selectedAddress = "";
    
    BluetoothAdapter.LeScanCallback scanCallback = new ConnectCareOneLeScanCallback(this);
    

	Runnable scanTimeoutRunnable = new ConnectCareOneScanFinishRunnable(this);

	final void startScan(){
		this.scanning = true;
		foundDevices = new ArrayList<DeviceInfo>();
    	// Drops a timeout left from an earlier scan, so with the post below only one is pending
    	// and it fires 15000 ms after the latest startScan.
    	handler14.removeCallbacks(scanTimeoutRunnable);
    	
    	// Drop any existing bond with the device before scanning again
    	BluetoothAdapter bluetoothAdapter2 = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter2.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
        		// The name test ignores case, and devices that report no name are skipped.
        		if(device.getName() != null && device.getName().equalsIgnoreCase("Care One")){
        			// removeBond is called by reflection because BluetoothDevice does not expose
        			// it publicly; a failure is only logged and the loop goes on.
        			try {
		                Method m = device.getClass()
		                        .getMethod("removeBond");
		                m.invoke(device);
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
        		}
            }
        }
    	
    	bluetoothAdapter.startLeScan(scanCallback);
    	this.handler14.postDelayed(scanTimeoutRunnable, scanTimeoutMillis);
	}
	
	/**
	 * Exact, case-sensitive match on the three Care-family product-line names.
	 */
	private boolean isCareDeviceName(String name){
		return name.equals("MelriDor_CARE") || name.equals("MelriDor_CAREX") || name.equals("MelriDor_CAREONE");
	}
	
	final void saveCareOneDevice(){
		// Set when an existing Care-family record is reused, which selects update over insert
		// below.
		boolean bFound = false;
		
		try {
			ArrayList<DeviceInfoEntry> savedDeviceList = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
			DeviceInfoEntry deviceEntry = new DeviceInfoEntry();
			if(savedDeviceList != null){
				if(savedDeviceList.size() != 0){
					boolean bOnlyOneCare = false;
					// Keeps the first Care-family record and deletes the rest: for [MelriDor_CARE,
					// other, MelriDor_CAREX] the CARE entry is reused, the CAREX entry is deleted
					// and other is untouched. With no match, a new entry is inserted.
					for(int i=0;i<savedDeviceList.size();i++){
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
			
			// The reused record is rewritten as a Care One with fresh settings; its earlier
			// details string is replaced, not merged.
			deviceEntry.deviceType = DeviceType.CareOne;

			deviceEntry.lastBatteryInfo = productName;
			deviceEntry.memberId = SyncFlow.getCurrentMemberId();
			deviceEntry.productLine = "MelriDor_CAREONE";
			deviceEntry.uuid = "";
			deviceEntry.macAddress = BleController.getMacAddress();
			
			JSONObject deviceSettings = new JSONObject();
			deviceSettings.put("pairCode", "");
			deviceSettings.put("pairTime", "");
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
			// Ten alarm slots with IDs 1 to 10, every other field zero.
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
			
			// Stores the MAC address and pairing_request under the MelriDor_CAREONE preferences;
			// each commit writes synchronously.
			SharedPreferences sharedPref = getSharedPreferences("MelriDor_CAREONE",Context.MODE_MULTI_PROCESS);
			sharedPref.edit().putString("macAddress", deviceEntry.macAddress).commit();
			sharedPref.edit().putString("pairing_request", "BCDCODE").commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			settingsHelper.dismiss();
			
			Intent myDeviceIntent = new Intent().setClass(
					ConnectCareOneStepActivity.this, MyDeviceActivity.class).addFlags(
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	
	    	this.startActivity(myDeviceIntent);
	    	this.finish();
		}	
	}
}
