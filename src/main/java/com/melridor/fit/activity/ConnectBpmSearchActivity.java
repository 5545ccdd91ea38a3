/*
 * Searching screen for a blood pressure monitor: while in the foreground it listens for the
 * monitor's broadcasts, runs a 30 second timeout and starts communication once Bluetooth is on.
 * The receiver and timeout task route results to onBpmConnected or onBpmFailed, which cancel the
 * timeout and replace this screen with the success or failure screen. Both the timeout and the
 * receiver are added in onResume and removed in onPause, so each return to the screen restarts the
 * full 30 seconds.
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
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.PendingAction;

public class ConnectBpmSearchActivity extends BaseActivity {
	private String tag = "ConnectBpmSearchingActivity";
	/**
	 * Read once in onCreate; decides whether a failure also stops the sync flow.
	 */
	PendingAction state = PendingAction.none;
	private Handler timeoutHandler = null;
	/**
	 * 30000 ms, that is 30 seconds, before the timeout task runs.
	 */
	private int timeoutMs = 30000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_connect_bpm_search);

		SyncFlow.initBleService();

		state = BpmConnectionManager.getOperation();

		timeoutHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();

		timeoutHandler.postDelayed(timeoutTask, timeoutMs);

		registerReceiver(bpmReceiver, createIntentFilter());

		// With Bluetooth off, an enable request is shown instead and communication is not started
		// on this pass.
		if (true == checkBluetoothEnabled()) {
			BpmConnectionManager.startCommunication();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		timeoutHandler.removeCallbacks(timeoutTask);

		try {
			// Catches the IllegalArgumentException thrown when the receiver is not registered.
			unregisterReceiver(bpmReceiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored so the search ends only through success, failure or timeout.
		return;
	}

	private Boolean checkBluetoothEnabled() {
		Boolean isEnabled = true;

		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter btAdapter = manager.getAdapter();

		// A device with no Bluetooth adapter is treated like one with Bluetooth turned off.
		if (btAdapter == null || btAdapter.isEnabled() == false) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Request code 8193 identifies this request in any result delivered to
			// onActivityResult.
			startActivityForResult(intent,
					8193);

			isEnabled = false;
		}
		return isEnabled;
	}

	private BroadcastReceiver bpmReceiver = new ConnectBpmSearchReceiver(this);

	/**
	 * Nine actions: connected, not found, the success and failure results of updating the
	 * timestamp, setting the current user and reading the user record, plus a data format error.
	 */
	private IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction("Action_BPM_Connected");
		intentFilter.addAction("Action_BPM_Not_Found");
		intentFilter.addAction("Action_BPM_Update_Timestamp_Success");
		intentFilter.addAction("Action_BPM_Update_Timestamp_Fail");
		intentFilter.addAction("Action_BPM_Set_Current_User_Success");
		intentFilter.addAction("Action_BPM_Set_Current_User_Fail");
		intentFilter.addAction("Action_BPM_Get_User_Record_Success");
		intentFilter.addAction("Action_BPM_Get_User_Record_Fail");
		intentFilter.addAction("Action_BPM_Data_Format_Exception");

		return intentFilter;
	}

	private Runnable timeoutTask = new ConnectBpmSearchTimeoutRunnable(this);

	final void onBpmConnected() {
		timeoutHandler.removeCallbacks(timeoutTask);

		Intent newTabOpened = new Intent().setClass(
				ConnectBpmSearchActivity.this,
				ConnectBpmSuccessActivity.class);
		startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	final void onBpmFailed() {
		// A failed sync also stops the overall sync flow before monitor communication is stopped.
		if (state == PendingAction.syncData){
			SyncFlow.stopSync();
		}
		
		BpmConnectionManager.stopCommunication();
		
		timeoutHandler.removeCallbacks(timeoutTask);

		Intent newTabOpened = new Intent().setClass(
				ConnectBpmSearchActivity.this,
				ConnectBpmFailActivity.class);
		startActivity(newTabOpened.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}
	
	void logMessage(String message) {
		Log.d(tag, message);
		FitUtils.logMessage(SyncFlow.getContext(), "["+tag+"], "+message);
	}
}
