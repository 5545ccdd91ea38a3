/*
 * Shows a guide screen whose click handler records the click time, shows settingsHelper, starts a
 * Bluetooth LE scan reported to scanCallback and posts scanTimeoutTask on handler9 to run eight
 * seconds later. onDestroy cancels that pending task, stops the scan when an adapter exists and
 * dismisses settingsHelper.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.melridor.fit.R;
import com.umeng.a.b_2;

public class CareRecoverGuide extends BaseActivity {

	/**
	 * Public and static, so it can be read without an instance; it holds the wall-clock
	 * milliseconds of the latest recover click and stays 0 until one happens.
	 */
	public static long scanStartTime = 0;
	BluetoothAdapter bluetoothAdapter;
	Handler handler9;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.carerecoverguide);
		
		BluetoothManager bluetoothManager =
	            (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	    bluetoothAdapter = bluetoothManager.getAdapter();
		handler9 = new Handler();
	}
	
	@Override
    protected void onDestroy() {
		handler9.removeCallbacks(scanTimeoutTask);
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(scanCallback);
		}
		settingsHelper.dismiss();
		super.onDestroy();
	}
	
	public void onRecoverClick(View view){
		scanStartTime = System.currentTimeMillis();
		b_2.a(this,
				"click_find_dead_care");
		// Paired with settingsHelper.dismiss() in onDestroy.
		settingsHelper.show(false);
		bluetoothAdapter.startLeScan(scanCallback);
		handler9.postDelayed(scanTimeoutTask, 8 * 1000);
	}

	BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(
			this);
	
	Runnable scanTimeoutTask = new ScanTimeoutTask(this);
	
}
