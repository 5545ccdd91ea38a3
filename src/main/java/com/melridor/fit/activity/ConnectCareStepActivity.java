/*
 * Connects the MelriDor CARE band. onNextClick checks Bluetooth, resets the CareProfile link,
 * shows progress and posts a step 500 ms later, while onActivityResult resumes the same flow once
 * the user has enabled Bluetooth. startScan drops old bonds named careName, starts an LE scan and
 * posts a 15 s timeout on handler15. Disconnect, service-failure and data broadcasts arrive
 * through disconnectReceiver while the screen is resumed. showRebootBluetoothDialog clears the
 * scan flag, resets CareProfile the way onNextClick does and offers retry or cancel.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.constant.DeviceInfo;
import com.melridor.fit.service.NotificationListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

/**
 * Pairing screen for the MelriDor CARE band. It follows the Care One flow, but works through
 * CareProfile.profile and the "Action_Care_" broadcasts.
 */
public class ConnectCareStepActivity extends BaseActivity {
	/**
	 * Carries the scan timeout posted by startScan.
	 */
	Handler handler15;
	private AlertDialog rebootDialog = null;
	BluetoothAdapter bluetoothAdapter;
	boolean scanning = false;
    /**
     * Posts nextStepRunnable; onNextClick removes it before posting again.
     */
    private Handler uiHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connectcarestepactivity);

		ImageView imageView = (ImageView) findViewById(R.id.iv_connect_care_pic);
		imageView.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_m15_conn, Bitmap.Config.ARGB_8888, 1));

		((TextView)findViewById(R.id.tv_connectFitTitle)).setText(R.string.string_layout_connect_care_title);
		((TextView)findViewById(R.id.tv_connectFitMessage)).setText(R.string.string_layout_connect_care_message);

		handler15 = new Handler();
		bluetoothAdapter = ((BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		this.getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Paired with the unregister in onPause, so the three Care broadcasts are handled only
		// while the screen is resumed.
		registerReceiver(disconnectReceiver, createIntentFilter());
		
		// A new connection is requested only when CareProfile reports none.
		if(CareProfile.profile.isConnected() == false)
            NotificationListener.connectCare();
    }
	
	@Override
	protected void onPause() {
		try {
		    // Ignoring IllegalArgumentException lets onPause finish when the receiver is not
		    // registered.
		    unregisterReceiver(disconnectReceiver);
		} catch (IllegalArgumentException e) {
		}
		
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Answer to the enable prompt from ensureBluetoothEnabled: refusal leaves the screen,
		// acceptance shows progress and posts ConnectCareNextRunnable after 500 ms on a fresh
		// Handler.
		if(requestCode == 8193){
			if(resultCode != RESULT_OK){
				onBackPressed();
			}
			else{
				settingsHelper.show(false);
				Handler handler = new Handler();
				handler.postDelayed(new ConnectCareNextRunnable(this), 500);
			}
		}
	}
	
	private static IntentFilter createIntentFilter() {
		final IntentFilter filter = new IntentFilter();

		filter.addAction("Action_Care_Device_Disconnected");
		filter.addAction("Action_Care_Services_failed");
		filter.addAction("Action_Care_DATA_Available");

		return filter;
	}

	/**
	 * Returns true only when an adapter exists and is on; otherwise it launches the system enable
	 * prompt and the flow continues in onActivityResult.
	 */
	private Boolean ensureBluetoothEnabled() {
		BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 8193);
			return false;
		}
		return true;
	}

	final void showRebootBluetoothDialog() {
		this.scanning = false;
		settingsHelper.dismiss();

		// Empty address, then onConnected, then cancelCallbacks: the reset that onNextClick
		// repeats before each retry.
		CareProfile.profile.setDevice("",null);
		CareProfile.profile.onConnected();
		CareProfile.profile.cancelCallbacks();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.ids_dialog_rebootbt_title);
		builder.setMessage(R.string.ids_dialog_rebootbt_msg);
		builder.setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes, new ConnectCareRetryListener(this));
		builder.setNegativeButton(R.string.ids_dialog_rebootbt_btn_no, new ConnectCareNoOpListener(this));
		// An earlier dialog is dismissed first, so only the newest one is kept.
		if (this.rebootDialog != null) {
			this.rebootDialog.dismiss();
			this.rebootDialog = null;
		}
		this.rebootDialog = builder.create();

		this.rebootDialog.show();
	}

	private final int retryDelayMillis = 500;
    private Runnable nextStepRunnable = new ConnectCareTimeoutRunnable(this);
    
	public void onNextClick(View view) {
        // Repeated taps restart the 500 ms delay rather than stacking several runs.
        uiHandler.removeCallbacks(nextStepRunnable);

        if (ensureBluetoothEnabled()) {
            CareProfile.profile.setDevice("", null);
            CareProfile.profile.onConnected();
            CareProfile.profile.cancelCallbacks();
            settingsHelper.show(false);
            uiHandler.postDelayed(nextStepRunnable, retryDelayMillis);
        }
    }

	private BroadcastReceiver disconnectReceiver = new ConnectCareDataReceiver(this);

	/**
	 * A fresh list replaces this at each scan start.
	 */
	ArrayList<DeviceInfo> foundDevices = new ArrayList<DeviceInfo>();
	private final int scanTimeoutMillis = 15 * 1000;
	private final String careName = "MelriDor CARE";
	String selectedAddress = "";

	BluetoothAdapter.LeScanCallback scanCallback = new ConnectCareLeScanCallback(this);

	Runnable scanTimeoutRunnable = new ConnectCareScanFinishRunnable(this);

	final void startScan() {
		this.scanning = true;
		foundDevices = new ArrayList<DeviceInfo>();
		// Drops a timeout from an earlier scan, so only the latest one, 15000 ms after this call,
		// stays pending.
		handler15.removeCallbacks(scanTimeoutRunnable);

		// Drop any existing bond with the device before scanning again
		BluetoothAdapter bluetoothAdapter2 = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter2.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				// Matches careName ignoring case, so "melridor care" is removed too. A null name is
				// skipped.
				if (device.getName() != null && device.getName().equalsIgnoreCase(careName)) {
					try {
						// removeBond is invoked by reflection because BluetoothDevice does not
						// publish it; failures are logged and the loop continues.
						Method m = device.getClass().getMethod("removeBond");
						m.invoke(device);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		bluetoothAdapter.startLeScan(scanCallback);
		handler15.postDelayed(scanTimeoutRunnable, scanTimeoutMillis);
	}

}
