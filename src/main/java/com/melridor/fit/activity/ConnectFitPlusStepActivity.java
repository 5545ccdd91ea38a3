/*
 * Searches for a FitPlus scale through BleScaleManager and records it for the current member. The
 * GATT receiver is registered in onCreate and unregistered in onDestroy, so it stays active for
 * the whole life of the screen rather than only while it is in front. onNextClick resets the
 * search state and, with Bluetooth on, switches to the search layout, posts SearchFailRunnable
 * after 15 s and starts the scan. The fail, success and retry buttons go to MyDeviceActivity, to
 * FitPlusGuideActivity or back to the first layout. saveFitPlusRecord inserts or updates the
 * Fit_Plus record, and deleteScale100Record marks the member's Scale100 record deleted.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fitplus.BleScaleManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFitPlusStepActivity extends BaseActivity {
	
	private MemberProfile device = null;
	private CareCommand deviceType = CareCommand.none;
	/**
	 * Read from the member extra in onCreate; -1 when the extra is absent.
	 */
	private long memberId = -1;
	private int searchStep = 1;
	private int pendingCount = 0;
	
	
	/**
	 * counter, searchStep and selectedAddress are reset at the start of each onNextClick.
	 */
	int counter = 0;
	
	BleScaleManager fitPlusScanner = new BleScaleManager();
	/**
	 * Written to the record's MAC address by saveFitPlusRecord.
	 */
	String selectedAddress = null;
	/**
	 * Request code for the enable prompt in startFitPlusScan, distinct from the 8193 used by
	 * ensureBluetoothEnabled.
	 */
	private final int enableRequestCode = 1;
	Handler searchTimeoutHandler = new Handler();
	/**
	 * Runs 15 s after a search starts unless onDestroy removes it first.
	 */
	Runnable searchTimeoutRunnable = new SearchFailRunnable(this);
	
	Handler stepHandler = new Handler();	
	Runnable stepRunnable = new ScanStartRunnable(this);
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_fitplus_step);
		memberId = getIntent().getLongExtra(getString(R.string._KEY_CHOICE_MEMBER_), -1);
				
		// Registered once per creation and matched by the unregister in onDestroy.
		registerReceiver(receiver5, createIntentFilter());
	}

	
	
	
	private final BroadcastReceiver receiver5 = new FitPlusGattReceiver(this);
	 
	
	
	/**
	 * Eleven FitPlus GATT, read, write and not-found actions that the receiver listens for.
	 */
	private static IntentFilter createIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("ACTION_GATT_CONNECTED_FIT_PLUS");
		intentFilter.addAction("ACTION_GATT_DISCONNECTED_FIT_PLUS");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS");
		intentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS");
		intentFilter.addAction("ACTION_DATA_AVAILABLE_FIT_PLUS");
		intentFilter.addAction("EXTRA_DATA_FIT_PLUS");
		intentFilter.addAction("ACTION_WRITE_CALLBACK");
		intentFilter.addAction("ACTION_READ_CALLBACK");
		intentFilter.addAction("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR");
		intentFilter.addAction("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS");
		intentFilter.addAction("ACTION_NOT_FOUND_DEVICES");
		
		return intentFilter;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
	
	
	
	
	/**
	 * Returns true only when an adapter exists and is enabled; otherwise it launches the enable
	 * request with code 8193 and returns false.
	 */
	private Boolean ensureBluetoothEnabled() {		
		BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
		if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
		{				
			return true;
		}
		else
		{
			final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, 8193);
			return false;
		}			
	}
	
	
	
	public void onNextClick(final View view) {
		counter = 0;
		searchStep = 1;
		selectedAddress = null;
		
		
		if(ensureBluetoothEnabled())
		{
			setContentView(R.layout.layout_connect_fitplus_search_step);
			// The 15 * 1000 ms timeout is posted before the scan starts.
			searchTimeoutHandler.postDelayed(searchTimeoutRunnable, 15 * 1000);
			fitPlusScanner.startScan(getApplicationContext());
		}
		
	}
	
	
	
	public void onFailClick(final View view) {
		
		
		// SINGLE_TOP reuses MyDeviceActivity if it is already on top; finish then closes this
		// screen.
		startActivity(new Intent().setClass(this, MyDeviceActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
		
	}
	
	
	
	public void onSuccessClick(final View view) {
		// The isNewFitPlus extra tells the guide screen that the scale was just added.
		startActivity(new Intent().setClass(this, FitPlusGuideActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("isNewFitPlus", true));
		finish();
	}
	
	public void onFailRetryClick(final View view) {
		// Only restores the first layout; no scan starts until Next is tapped again.
		setContentView(R.layout.layout_connect_fitplus_step);
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timeout is removed and the scanner released before the receiver is unregistered.
		searchTimeoutHandler.removeCallbacks(searchTimeoutRunnable);
		fitPlusScanner.release();
		unregisterReceiver(receiver5);
	}
	
	
	
	final void startFitPlusScan() {
		BluetoothManager aManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter aAdapter = aManager.getAdapter();
		// Scans only when Bluetooth is on; otherwise it asks for it with request code 1.
		if(aAdapter!=null && aAdapter.isEnabled()) {
			fitPlusScanner.startScan(getApplicationContext());
		}
		else
		{
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    startActivityForResult(enableBtIntent, enableRequestCode);
		}
	}
	
	
	final void saveFitPlusRecord() {
		try {
			// A null result means no Fit_Plus record exists yet, so a new one is built and
			// inserted.
			DeviceInfoEntry deviceInfo = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.Fit_Plus);
			boolean update = false;
			if (deviceInfo != null) {
				update = true;
			}
			else {
				deviceInfo = new DeviceInfoEntry();
				update = false;
			}
			deviceInfo.deviceType = DeviceType.Fit_Plus;
			deviceInfo.memberId = SyncFlow.getCurrentMemberId();
			deviceInfo.productLine = "MelriDor_FitPlus";
			deviceInfo.uuid = "";
			if (selectedAddress != null)	{
				deviceInfo.macAddress = selectedAddress;
			}
			else {
				deviceInfo.macAddress = selectedAddress;
			}
			
			final JSONObject deviceDetails = new JSONObject();
			// Details hold only scale100id set to -2.
			deviceDetails.put("scale100id", -2);
			deviceInfo.details = deviceDetails.toString();
			deviceInfo.lastSyncTime = new Date();
			
			if (update) {
				SyncFlow.dataManager.updateDevice(deviceInfo, EditAction.modify);
			}
			else {
				SyncFlow.dataManager.insertDevice(deviceInfo, EditAction.modify);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Deletion goes through updateDevice with EditAction.delete; nothing happens when the member
	 * has no Scale100 record.
	 */
	final void deleteScale100Record() {
		final DeviceInfoEntry deviceInfo = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.Scale100);
		if (deviceInfo != null) {
			SyncFlow.dataManager.updateDevice(deviceInfo, EditAction.delete);			
		}
	}
	
}
