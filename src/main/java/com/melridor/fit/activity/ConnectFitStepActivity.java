/*
 * Connects to or syncs a Fit scale, depending on the _KEY_ADD_DEVICE_ extra. Without the extra the
 * screen is retitled for sync, and Next runs FitScaleCloudSyncRunnable on a new thread. With it,
 * Next goes straight to ChooseFitScaleIdActivity if ScaleBleManager is already connected or starts
 * a scan, and onRawData then opens that screen on service availability or reports failure,
 * disconnect and timeout. Both receivers are registered on resume under a flag, and on pause they
 * are kept registered while the progress dialog shows, so replies during the wait still arrive;
 * onDestroy unregisters whatever is left.
 */
package com.melridor.fit.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareProfile;

public class ConnectFitStepActivity extends BaseActivity {
	
	 private static String logTag = ConnectFitStepActivity.class.getSimpleName();
	 
	 /**
	  * Keeps register and unregister paired, since onPause may leave the receivers registered.
	  */
	 private boolean receiversRegistered = false;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.layout_connect_fit_step);
	  ((ImageView) findViewById(R.id.iv_connect_fit_pic)).setImageBitmap(ImageUtility.loadBitmap(this,R.drawable.health_bg_m3_photo, Bitmap.Config.ARGB_8888, 1));
	  // The scale service is set up once per creation, before any Next tap.
	  SyncFlow.initScaleService();
	 }
	 
	 
	 @Override
	 protected void onResume() {
	  super.onResume();
	  if(!receiversRegistered){
	   registerReceiver(receiver, new IntentFilter("SCALE_BROATCAST_STRING"));
	   registerReceiver(syncReceiver, new IntentFilter("_SYNC_FLOW_BROADCAST_"));
	   receiversRegistered = true;
	  }
	   // The extra defaults to false, so a plain launch shows the sync wording.
	   if(!getIntent().getBooleanExtra(getString(R.id._KEY_ADD_DEVICE_), false)){
	    ((Button) findViewById(R.id.btn_connectFitBtn)).setText(R.string.string_device_fit_sync_button);
	    ((TextView) findViewById(R.id.tv_connectFitMessage)).setText(R.string.string_connect_fit_sync);
	    ((TextView) findViewById(R.id.tv_connectFitTitle)).setText(R.string.string_device_fit_sync_title);
	   } 
	   
	 }
	 
	 @Override
	 protected void onPause() {
	  super.onPause();
	  // While the progress dialog is up the receivers stay registered and the flag stays true.
	  if(!settingsHelper.isShowing()){
	   unregisterReceiver(receiver);
	   unregisterReceiver(syncReceiver);
	   receiversRegistered = false;
	  }
	  
	 }
	 
	 @Override
	 protected void onDestroy() {
	  if(receiversRegistered){
	   unregisterReceiver(receiver);
	   unregisterReceiver(syncReceiver);
	   receiversRegistered = false;
	  }
	  super.onDestroy();
	 }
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
	  if (ensureBluetoothEnabled()) {
	    // The progress dialog shown here is what keeps the receivers registered through a pause.
	    settingsHelper.show(true);
	    if (getIntent().getBooleanExtra(getString(R.id._KEY_ADD_DEVICE_), false)) {
	     // When already connected the scan is skipped and the member id is passed cast to int.
	     if (ScaleBleManager.isConnected)
	     {
	      startActivity(new Intent().setClass(this, ChooseFitScaleIdActivity.class)
	        .putExtra(getString(R.string._KEY_CHOICE_MEMBER_), (int) SyncFlow.getCurrentMemberId())
	        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	     
	      settingsHelper.dismiss();
	      finish();
	     }
	     else
	     {
	      ScaleBleManager.startScanning();
	     }
	    }else{
	    // The sync runs off the main thread.
	    Thread syncFit = new Thread(new FitScaleCloudSyncRunnable(this));
	    syncFit.start();
	   }
	  	}
	 }
	 
	 @Override
	 public void onRawData(final int sliceIndex, final String action, final byte[] data) {
	  // Raw data is ignored in sync mode.
	  if (getIntent().getBooleanExtra(getString(R.id._KEY_ADD_DEVICE_), false)) {
	   if (action.equals("Action_Services_Available")) {
	    startActivity(new Intent().setClass(this, ChooseFitScaleIdActivity.class)
	      .putExtra(getString(R.string._KEY_CHOICE_MEMBER_), (int) SyncFlow.getCurrentMemberId())
	      .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
	    settingsHelper.dismiss();
	    finish();
	   }else if (action.equals("Action_Services_failed"))
	    {
	     settingsHelper.dismiss();
	     Toast.makeText(this, R.string.string_connect_fit_connect_fail, Toast.LENGTH_SHORT).show();
	     logError(getString(R.string.string_device_find_error),null,this);
	    }else if(action.equals("Action_Device_Disconnected"))
	    {
	     settingsHelper.dismiss();
	     Toast.makeText(this, R.string.string_connect_fit_connect_fail, Toast.LENGTH_SHORT).show();
	     logError(getString(R.string.string_device_find_error),null,this);
	    }else if(action.equals("Action_Scan_Timeout"))
	    {
	     settingsHelper.dismiss();
	     Toast.makeText(this, R.string.string_connect_fit_connect_fail, Toast.LENGTH_SHORT).show();
	     logError(getString(R.string.string_device_find_error),null,this);
	    }
	  }
	 }
	 
	 private BroadcastReceiver syncReceiver = new ConnectFitSyncFlowReceiver(this);
	 
	 /**
	  * Writes to logcat and, through FitUtils, with the tag in brackets:
	  * "[ConnectFitStepActivity], " followed by the message.
	  */
	 void logMessage(final String message) {
	   Log.d(logTag, message);
	   FitUtils.logMessage(CareProfile.profile.getContext(), "[" + logTag + "], " + message);
	 }
	
	
	
	 
}
