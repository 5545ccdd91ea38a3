/*
 * Walks the user through linking a CareX band over Bluetooth LE. On resume a receiver for the
 * disconnect, service-failure and data actions is registered, and NotificationListener is asked to
 * connect if CareXProfile.profile is not already connected; on pause the receiver is unregistered.
 * Next checks Bluetooth first, and the system enable request comes back through onActivityResult.
 * With Bluetooth on, the shared profile is reset, the progress dialog is shown and stepRunnable is
 * posted. startScan drops bonds with matching devices, starts an LE scan with scanCallback and
 * posts stopScanRunnable after 15 s; showRebootDialog resets the same profile and offers a
 * Bluetooth reset.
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
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceInfo;
import com.melridor.fit.service.NotificationListener;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ConnectCareXStepActivity extends BaseActivity {
	
	
	/**
	 * At most one reboot dialog is kept; showRebootDialog dismisses the previous one before
	 * storing the new one.
	 */
	private AlertDialog dialog = null;
	/**
	 * Set true when startScan begins and cleared when the reboot dialog is shown.
	 */
	boolean scanning = false;
	private BroadcastReceiver receiver3 = new XStepReceiver(this);
	
	 private Handler stepHandler = new Handler();
	 /**
	  * Delay in ms between the profile reset in onNextClick and stepRunnable running.
	  */
	 private final int stepDelay = 500; // 0.5 seconds
	 private Runnable stepRunnable = new XStepRetryTask(this);
	 
	 /**
	  * A new filter is built on each call, so every onResume registers receiver3 for the same
	  * three actions.
	  */
	 private static IntentFilter createIntentFilter() {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("Action_Care_X_Device_Disconnected");
			intentFilter.addAction("Action_Care_X_Services_failed");
			intentFilter.addAction("Action_Care_X_DATA_Available");
			return intentFilter;
		}

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.connectcarestepactivity);
	        ((ImageView) findViewById(R.id.iv_connect_care_pic)).setImageBitmap(ImageUtility.loadBitmap(this,
					 R.drawable.health_bg_m15_conn_carex, Bitmap.Config.ARGB_8888,1));
	        ((TextView) findViewById(R.id.tv_connectFitTitle)).setText(R.string.string_layout_connect_carex_title);
	        ((TextView) findViewById(R.id.tv_connectFitMessage)).setText(R.string.string_layout_connect_care_message);
	        // handler17 carries the scan timeout and must exist before startScan posts to it; the
	        // bluetoothAdapter field set below is the one startScan uses to start the LE scan.
	        handler17 = new Handler();
	        bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	    }
	    
	    

	    @Override
		protected void onResume() {
	    	super.onResume();
	    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    	// Registered on every resume and matched by the unregister in onPause.
	    	registerReceiver(receiver3, createIntentFilter());
	    	
	    	
	    	// Connects only when the link is down, so returning to this screen does not restart a
	    	// live connection.
	    	if(!CareXProfile.profile.isConnected())
	    	{
	    		NotificationListener.connectCareX();
	    	}
			
	    }
	    
	    
	 

		@Override
		protected void onPause() {
			try
			{
				unregisterReceiver(receiver3);
			}
			catch (IllegalArgumentException e)
			{
				// eat exception due to double unregister
			}
			super.onPause();
		}

	    
	    @Override
		protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	// 8193 is the request code ensureBluetoothEnabled passes with the enable request;
	    	// results for any other code are ignored.
	    	if (requestCode == 8193) {
				if (resultCode == RESULT_OK)
				{
					settingsHelper.show(false);
					// NextClickTask is posted 500 ms later on a throwaway Handler that this class
					// keeps no reference to, so nothing here cancels it.
					new Handler().postDelayed(new NextClickTask(this), 500);
				}
				else
				{
					// Refusing to turn Bluetooth on leaves this screen.
					onBackPressed();
				}
			}
	    }
	    
	   
	    
	    /**
	     * Returns true only when an adapter exists and is enabled; otherwise it launches the
	     * system enable request and returns false, and the answer arrives in onActivityResult.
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
	    
	    
	    
	    
	    /**
	     * Stops the scan state, hides the progress dialog and resets the shared profile before
	     * asking the user about a Bluetooth reset.
	     */
	    final void showRebootDialog() {
			scanning = false;
			settingsHelper.dismiss();
			CareXProfile.profile.setDevice("", null);
			CareXProfile.profile.disconnect();
			CareXProfile.profile.uninit();
			final AlertDialog.Builder builder = new AlertDialog.Builder(ConnectCareXStepActivity.this);
	        builder.setTitle(R.string.ids_dialog_rebootbt_title);
	        builder.setMessage(R.string.ids_dialog_rebootbt_msg);    
	        builder.setPositiveButton(R.string.ids_dialog_rebootbt_btn_yes, new BluetoothResetListener(this));       
	        builder.setNegativeButton(R.string.ids_dialog_rebootbt_btn_no, new NoopClickListener(this));
	        
	        if (dialog != null) {
	            dialog.dismiss();
	            dialog = null;
	        }
	        dialog = builder.create();
	        dialog.show();
		}
	    
	    
	    
	    /**
	     * Removing stepRunnable first means repeated taps leave at most one queued; when Bluetooth
	     * is off nothing more happens here until onActivityResult.
	     */
	    public void onNextClick(final View view) {
	    	stepHandler.removeCallbacks(stepRunnable);
	    	if (ensureBluetoothEnabled()) {
	    		// Reset order: clear the chosen device, drop the link, then release the profile,
	    		// so the next step starts from an empty profile.
	    		CareXProfile.profile.setDevice("", null);
		        CareXProfile.profile.disconnect();
		        CareXProfile.profile.uninit();
		        settingsHelper.show(false);
		        stepHandler.postDelayed(stepRunnable, stepDelay);
	    	}
		}
	    
	    ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();
	    /**
	     * Scan timeout in ms: 15000 is 15 s.
	     */
	    final private int scanTimeout = 15000;
	    private final String deviceName = "MelriDor CAREX";
	    
	    String deviceAddress = "";
	    BluetoothAdapter bluetoothAdapter;
	    Handler handler17;
	    
	    final void startScan() {
	    	scanning = true;
	    	devices = new ArrayList<DeviceInfo>();
	    	
	    	// Removes a stop left by an earlier scan so that it cannot end this new scan early.
	    	handler17.removeCallbacks(stopScanRunnable);
	    	
	    	BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = btManager.getAdapter();
		
			Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
			Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
			
			// drop any existing bond with the device before scanning for it again
			while(iterator.hasNext())
			{
				BluetoothDevice device = iterator.next();
				// Devices with a null name are skipped, and names are compared ignoring case.
				if(device.getName()!=null && device.getName().equalsIgnoreCase("MelriDor CAREX"))
				{
					try {  

				        // removeBond is not part of the public BluetoothDevice API, so it is
				        // looked up and invoked by reflection; any failure is printed and the loop
				        // moves on to the next bonded device.
				        Method m = device.getClass().getMethod("removeBond",
				        (Class[])null); 
				        m.invoke(device, (Object[])null);  

				    } catch (Exception e) { e.printStackTrace(); 

				    }

				}
				
			}		    
			
			this.bluetoothAdapter.startLeScan(scanCallback);
			
			// stopScanRunnable runs 15000 ms later unless the next startScan removes it first.
			handler17.postDelayed(stopScanRunnable, scanTimeout);
	    }
	    
	    BluetoothAdapter.LeScanCallback scanCallback = new XDeviceScanCallback(this);
	    
	    
	    
	    Runnable stopScanRunnable = new StrongestDeviceTask(this);
	    
	   
	   
}
