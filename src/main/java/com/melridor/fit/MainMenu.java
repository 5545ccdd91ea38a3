/*
 * Test screen for a scale connection driven by the hardware keys. Volume up scans and connects,
 * volume down asks a connected device for its model, and back sends a break request. Events reach
 * onRawData, which closes the one progress dialog the screen tracks, may rescan, and shows a toast
 * and a log line. The broadcast receiver is registered only while the activity is resumed.
 */
package com.melridor.fit;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.melridor.fit.activity.BaseActivity;

import java.io.UnsupportedEncodingException;

public class MainMenu extends BaseActivity {
	
		/**
		 * Non-null only while a dialog is shown. Volume down sends its request only when this is
		 * null.
		 */
		ProgressDialog progressDialog = null;
		TextView logView = null;
		
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.mainmenu);
			
			logView = (TextView) findViewById(R.id.enginner_tv);
			
			// With Bluetooth off this starts the enable request with code 2, whose result
			// onActivityResult just passes to super.
			checkBluetoothEnabled();
		}

		/**
		 * Starts the system enable request and returns false when there is no adapter or it is
		 * off, and callers then skip scanning or requesting. Only true or false is ever returned.
		 */
		private Boolean checkBluetoothEnabled() {
		
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			final BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {

				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 2);
				return false;
			}
			return true;	
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			
		}		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
		}
		
		/**
		 * Puts the new line above the old text as epoch milliseconds, " : ", the text and CRLF.
		 * For example, "Action-OK" at 1000 ms becomes "1000 : Action-OK" on top.
		 */
		private void appendLog(final String log) {
			String current = logView.getText().toString();
			long now = System.currentTimeMillis();
			String output = new StringBuilder(String.valueOf(now)).append(" : ").append(log).append("\r\n").append(current).toString();
			logView.setText(output);
		}
		
		/**
		 * Volume keys always return true, even when nothing is sent, so the system volume does not
		 * change. Back and other keys return the value from super.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			boolean ret = true;	//预设为true
			
			if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				
				// Runs on every volume-up press, before the connection check.
				SyncFlow.initScaleService();
				
				if(!ScaleBleManager.isConnected){
					if(checkBluetoothEnabled()){
						showProgressDialog("Connect to Device, Please wait...");
						ScaleBleManager.startScanning(); //启动扫描(自动连线)
					}
				}
			}
			else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				
				if(ScaleBleManager.isConnected){
					if(checkBluetoothEnabled()){
						if(progressDialog== null){
							showProgressDialog("Getting Model Name, Please wait...");
							ScaleBleManager.requestDeviceModel();
						}

					}
				}
			}else if(keyCode == KeyEvent.KEYCODE_BACK){
				// The break request is sent before super handles back.
				ScaleBleManager.requestBreak();
				ret = super.onKeyDown(keyCode, event);	//由父类完成back功能
			}
			else{
				ret = super.onKeyDown(keyCode, event);		
			}

			return ret;
		}


		private void showProgressDialog(final String message) {
		
			// Dismisses first so only one dialog is referenced. This also logs a close line even
			// when no dialog was open.
			dismissProgressDialog(); //移除上一次的ProgressDialog
			progressDialog = new ProgressDialog(this);
			progressDialog.setIcon(R.drawable.icon_logo);
			progressDialog.setTitle(R.string.app_name);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new MainMenuCancelListener(this));
		    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);  //Progress Bar Style: Spinner
		    progressDialog.show();

		    appendLog("Action-showDialog, msg-" + message);
		}

		private void dismissProgressDialog() {

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			appendLog("Action-CloseDialog");
		}

		public BroadcastReceiver scaleReceiver = new MainMenuBroadcastReceiver(this);
		
		@Override
		protected void onResume() {
			
			super.onResume();
			
			// Registered in onResume and removed in onPause, so broadcasts arrive only in the
			// foreground. The two calls must stay paired, or unregisterReceiver throws.
			registerReceiver(scaleReceiver, new IntentFilter("SCALE_BROATCAST_STRING"));	//register scaleReceiver
		}
		
		@Override
		protected void onPause() {
			
			super.onPause();
			
			unregisterReceiver(scaleReceiver);
		}

		/**
		 * Every branch closes the progress dialog and sets msg. An unmatched action string still
		 * shows and logs an empty msg.
		 */
		@Override
		public void onRawData(int cmd, String actionStr, byte[] data) {
			
			try {
			
							
				String msg = "";
				
				if(actionStr.equals("Action_Services_Available")){ //设备连接成功,可以传送资料与接收资料
					
					dismissProgressDialog();
						
					msg = "ACTION_SERVICES_AVAILABLE";
				
				}	
				else if(actionStr.equals("Action_Services_failed")){	

					dismissProgressDialog();
										
					// A first byte of 1 starts a rescan with a new dialog, and any other value
					// leaves the screen idle. data must hold at least one byte.
					if(data[0] == 1){	//如果连线失败，原因为初始化未完整		
	
							ScaleBleManager.startScanning();	//再启动扫描(自动连线)
							showProgressDialog("Connect to Device AGAIN, Due to ACTION_SERVICES_FAILED");	
						
					}

					msg = "ACTION_SERVICES_FAILED";
					
				}
				else if(actionStr.equals("Action_Device_Disconnected")){ //连线后又断线

					dismissProgressDialog();
					
					// Same rule as the failure branch: only a first byte of 1 reconnects
					// automatically.
					if(data[0] == 1){
										
						ScaleBleManager.startScanning();	//再启动扫描(自动连线)
						showProgressDialog("Connect to Device AGAIN, Due to ACTION_DEVICE_DISCONNECTED");

					}
					
					msg = "ACTION_DEVICE_DISCONNECTED";
					
				}else if(actionStr.equals("Action_Scan_Timeout")){	//扫描超时
					
					dismissProgressDialog();
										
					msg = "ACTION_SCAN_TIMEOUT";
				}
				
				else if(actionStr.equals("Action_DATA_Available")){	//接收资料
					
					dismissProgressDialog();
					
					switch(cmd){
					
						// Only command 4097 shows its payload, decoded as ASCII text. Other
						// commands produce just the generic message.
						case 4097:
							
							String str = new String(data, "US-ASCII");
	
							Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
								
						break;
					}
					
					msg = "ACTION_DATA_AVAILABLE";
							
				}
				else if(actionStr.equals("Action_OK")){	//OK for other command
					
						dismissProgressDialog();
					
						msg = "ACTION_OK";
						
				}else if(actionStr.equals("Action_Timeout")){
					
					dismissProgressDialog();
										
					msg = "ACTION_TIMEOUT";
				}
				
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				
				appendLog("Action-Recive, msg-" + msg);		
				
			} 
			catch (UnsupportedEncodingException e) {
				// Only the US-ASCII decode can throw here, and the toast and log line for that
				// event are then skipped.
				e.printStackTrace();
			}

		}
}
