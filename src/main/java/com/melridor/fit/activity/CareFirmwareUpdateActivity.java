/*
 * Walks a band or watch through a firmware update over Bluetooth DFU. initViews picks the asset,
 * image, notification id and DFU name from the device type. It copies the asset to storage with
 * enough free space, flags the stored device record as updating and pings the current link. It
 * then schedules startDfuService 2000 ms later. DataReceiver feeds each DFU broadcast into
 * updateProgressStatus, which updates the bar, text and notification and re-arms a 12000 ms
 * timeout. A timeout or error ends in onUpdateFailed, which reruns initViews up to five times
 * while retryPending is set and otherwise opens CareFirmwareUpdateFail.
 */
package com.melridor.fit.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.command.PacketBuilder;
import com.melridor.command2.PairingPacket;
import com.melridor.fit.ImageUtility;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.AppState;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fwupdate.v20140707.DfuService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.io.GetFreeSpace;

public class CareFirmwareUpdateActivity extends BaseActivity{

	/**
	 * Delay in ms before timeoutRunnable fires; every non-final status re-posts it, so it measures
	 * silence since the last broadcast, not total update time.
	 */
	private final int timeoutMillis = 12000;
    /**
     * Number of retries made so far, from 0 to 5; onUpdateFailed increments it and resets it to 0
     * when it gives up.
     */
    private int retryCount = 0;
    SharedPreferences preferences;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Device type: 'MelriDor_CARE', 'MelriDor_CAREX' or 'MelriDor_CAREONE'
     */
    String deviceType = "";
    /**
     * Display name of the device, also used as log tag
     */
    String deviceName = "";
    /**
     * The firmware asset file name
     */
    private String firmwareFileName = "";
    private String firmwareFilePath = "";
    /**
     * The target device MAC address
     */
    private String deviceMac = "";
    /**
     * The device name for DFU
     */
    private String dfuDeviceName = "";
    /**
     * Tracks whether receivedData is registered with LocalBroadcastManager, so that unregister is
     * only called after a matching register.
     */
    private boolean receiverRegistered = false;
    private boolean updateAborted = false;
    /**
     * Set when status -6 arrives; onResume checks it.
     */
    boolean updateFinished = false;
    /**
     * Stored device matching both type and MAC, or null when none matched; resetUpdatePrompt and
     * reconnectDevice read it.
     */
    DeviceInfoEntry deviceRecord = null;
    private ImageView barImage = null;
    private ProgressBar progressBar = null;
    TextView progressText = null;
    private TextView updateText = null;
    /**
     * Decides what onUpdateFailed does: true routes to a retry, false opens the fail screen at
     * once. The connecting, starting and error statuses set it to true; validating, completion and
     * percentage statuses set it to false.
     */
    private boolean retryPending = false;
    /**
     * Holds readyRunnable and timeoutRunnable; removeTimeoutCallbacks clears both from this
     * handler.
     */
    private Handler handler5 = new Handler();
    /**
     * Receives the DFU status broadcasts
     */
    private final BroadcastReceiver receivedData = new DataReceiver();
    private NotificationManager notificationManager = null;
    /**
     * Set to 1, 4 or 5 by device type in initViews; used by both notify and cancel, so each type
     * has its own notification slot.
     */
    private int notificationId = 0;
    
    /**
     * The three actions match the three branches of DataReceiver.onReceive.
     */
    private IntentFilter createDfuIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
        filter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
        return filter;
    }

    /**
     * Handles DFU messages
     */
    private class DataReceiver extends BroadcastReceiver {
    	
        /**
         * A missing progress extra defaults to 0 and is handled as a 0 % update. A missing error
         * extra defaults to 0 and still goes down the error path. Log messages are written only at
         * application level, under deviceName as the tag.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {
            final String action = intent.getAction();
            if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
                final int progressStatus = intent.getIntExtra(
                        DfuService.EXTRA_PROGRESS, 0 /* starting */);
                updateProgressStatus(progressStatus, false);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
                final int error = intent.getIntExtra(DfuService.EXTRA_ERROR_MESSAGE, 0);
                updateProgressStatus(error, true);
            } else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG".equals(action)) {
                final int level = intent.getIntExtra(DfuService.EXTRA_LOG_LEVEL, 0);
                final String message = intent.getStringExtra(DfuService.EXTRA_LOG_MESSAGE);
                if (level == DfuService.LOG_LEVEL_APPLICATION) {
                    Log.i(deviceName, message);
                }
            }
        }
    }

    /**
     * Posted 2000 ms after onStartClicked, so the DFU service starts only after the link pings in
     * initViews have been sent.
     */
    private Runnable readyRunnable = new Runnable() {
        @Override
        public void run() {
            startDfuService();
        }
    }; 
    
	/**
	 * Runs when no status broadcast arrives within timeoutMillis. It hides settingsHelper and
	 * takes the same failure path as a DFU error.
	 */
	private Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			settingsHelper.show(false);
			Log.i(deviceName, "timeoutRunnable run(), updateFailed");
			onUpdateFailed();
		}
	};

	public void onCancleClicked(View paramView) {
    }
	
    public void onStartClicked(View paramView) {
    	
    }
    
    public void onFirmUpdate_Retry(View paramView){
    	
    }
    
	public void showDFUWarring(View view){
		
	}
	
    /**
     * All setup lives in initViews so that retryUpdate can run the same steps again.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Once the update has completed, coming back to this screen goes through the back handler.
        if(updateFinished){
        	onBackPressed();
        }
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super so that the receiver, the service, the notification and the
        // pending callbacks are all released while the activity is still valid.
        stopDfu();
        super.onDestroy();
    }

    // do not give user chance to navigate back
    @Override
    public void onBackPressed() {
    }

    /**
     * Runs on create and again for every retry. Each run rebinds the layout, copies the firmware
     * again, marks the device record again, and schedules a new start.
     */
    private void initViews() {
        setContentView(R.layout.carefirmwareupdateactivity);

        barImage = (ImageView) findViewById(R.id.img_care_firmwareupdate_bar);
        
        // Raised here and lowered in stopDfu, so it is true for the span between setup and
        // teardown.
        AppState.active = true;
                                
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_file);
        progressText = (TextView) findViewById(R.id.textviewProgress);
        updateText = (TextView) findViewById(R.id.tv_update);
        updateText.setVisibility(View.INVISIBLE);

        progressText.setText(R.string.dfu_status_default);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        // Keeps the screen on for the whole transfer.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // Requires an intent with extras that carry both the MAC and the device type; a null type
        // would throw at the first equals call.
        deviceMac = getIntent().getExtras().getString(getString(R.string._KEY_DEVICE_MAC_ADDRESS_));
        deviceType = getIntent().getExtras().getString("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE");
		// Each of the three known types sets its display name and log tag, bar image, notification
		// id, asset file and DFU device name. Any other type leaves those fields unset.
		if(deviceType.equals("MelriDor_CARE")){
    		deviceName = "Care";
    		barImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_fwup_bar, Bitmap.Config.ARGB_8888, 1));
    		notificationId = 1;
    		firmwareFileName = "MelriDor_CARE_2.01.03.hex";
    		dfuDeviceName = "MTK";
    	}else if(deviceType.equals("MelriDor_CAREX")){
    		deviceName = "Care X";
    		barImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_fwup_bar_carex, Bitmap.Config.ARGB_8888, 1));
    		notificationId = 4;
    		firmwareFileName = "MelriDor_CAREX_2.01.03.hex";
    		dfuDeviceName = "MTK4";
    	}else if(deviceType.equals("MelriDor_CAREONE")){
    		deviceName = "Care One";
    		barImage.setImageBitmap(ImageUtility.loadBitmap(this, R.drawable.health_bg_fwup_bar_careone, Bitmap.Config.ARGB_8888, 1));
    		notificationId = 5;
    		firmwareFileName = "MelriDor_CAREONE_4.zip";
    		dfuDeviceName = "DfuTarg";
    	}
        
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        Log.i(deviceName, "CareFirmwareUpdateActivity, target MAC address: " + deviceMac);

        // Any failure while opening or copying the asset leaves the activity before DFU is ever
        // scheduled.
        try {
            InputStream inputStream = this.getAssets().open(firmwareFileName);

            // 12582912 = 12 × 1024 × 1024, so the chosen storage path must have 12 MiB free.
            final long MB12 = 12582912L;
            String path_with_EnoughSpace = GetFreeSpace.getPath_with_EnoughSpace(MB12, this);

            // With no path that has enough space, the stream is closed and firmwareFilePath keeps
            // whatever value it had before.
            if (path_with_EnoughSpace != null) {
                firmwareFilePath = path_with_EnoughSpace + File.separator + firmwareFileName;
                File firmwareFile = new File(firmwareFilePath);
                // Removes any earlier copy before writing the fresh one.
                if(firmwareFile.exists()){
                	firmwareFile.delete();
                }
                copyStreamToFile(inputStream, firmwareFilePath);
            } else {
                inputStream.close();
            }
        } catch (Exception e) {
             onBackPressed(); // failed to copy firmware
             finish();
             return;
        }
        
        // Every stored device matching both product line and MAC (case-insensitive) is flagged as
        // updating; if several match, deviceRecord ends as the last one.
        if(!deviceMac.isEmpty()){
        	for(DeviceInfoEntry deviceRecordInner : SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId())) {
	            if(deviceRecordInner.productLine.equalsIgnoreCase(deviceType) && deviceRecordInner.macAddress.equalsIgnoreCase(deviceMac)) {
	                deviceRecord = deviceRecordInner;
	                
	                try{
	                	// Writes isUpdateingFirmware=true into the device's JSON details and saves
	                	// the record. Details that are not valid JSON lead to the back handler
	                	// instead.
	                	JSONObject jsonObject = new JSONObject(deviceRecord.details);
	                	jsonObject.put("isUpdateingFirmware", true);
	                	deviceRecord.details = jsonObject.toString();
	                	SyncFlow.dataManager.updateDevice(deviceRecord, EditAction.modify);
	                }catch(JSONException paramContext){
		          	       onBackPressed();
		        	}
	                
	            }
        	}
        }
        // Cancels pending callbacks on the link object for this device type before the update
        // takes over.
        if(deviceType.equals("MelriDor_CARE")){
        	CareProfile.profile.cancelCallbacks();
        }else if(deviceType.equals("MelriDor_CAREX")){
        	CareXProfile.profile.cancelCallbacks();
        }else if(deviceType.equals("MelriDor_CAREONE")){
        	BleController.cancelPendingCallbacks();
        }

        // Clears a ready or timeout callback left from an earlier run, which matters when
        // retryUpdate reruns this method.
        removeTimeoutCallbacks();
        
        reconnectDevice();
        
        onStartClicked();
    }
    
    /**
     * Copies the stream in 8192-byte chunks. The nested finally blocks close the output first and
     * then the input, and the input is closed even if creating the output file throws. An
     * IOException reaches the catch in initViews.
     */
    private void copyStreamToFile(InputStream inputStream, String outputFilePath) throws IOException {
        try {
            OutputStream outputStream = new FileOutputStream(outputFilePath);
            try {
                int readByte = -1;
                byte[] buffer = new byte[8192];
                while ((readByte = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    outputStream.write(buffer, 0, readByte);
                }
            } finally {
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
    }

    /**
     * Removes the ready and timeout callbacks from the handler
     */
    private void removeTimeoutCallbacks() {
        handler5.removeCallbacks(readyRunnable);
        handler5.removeCallbacks(timeoutRunnable);
    }
    
    /**
     * Shared teardown for onDestroy and retryUpdate. It unregisters the receiver and stops the DFU
     * service class that matches the type: the older DfuService for CARE and CAREX, the newer
     * package for CAREONE. It turns Bluetooth back on if it is off, cancels the notification and
     * drops the handler callbacks.
     */
    private void stopDfu() {
    	
    	AppState.active = false;
        
    	if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receivedData);
            receiverRegistered = false;
        }

        // stop DFU service
    	if(deviceType.equals("MelriDor_CARE")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREX")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREONE")){
			stopService(new Intent(this, com.melridor.fwupdate.v20151026.dfu.DfuService.class));
		}

        // This local shadows the field and reads the default adapter.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        cancelNotification();
        removeTimeoutCallbacks();
    }

    /**
     * Always raises AppConfig.bleConnected. It writes only when the stored record's MAC matches
     * the target and that type's link is connected. CARE and CAREX then get a request packet built
     * from their session id, and CAREONE gets a pairing packet.
     */
    private void reconnectDevice(){
    	AppConfig.bleConnected = true;
    	if(deviceRecord != null){
    		if(deviceMac.equalsIgnoreCase(deviceRecord.getMacAddress())){
    			if(deviceType.equals("MelriDor_CARE")&&CareProfile.profile.isConnected()){
    				CareProfile.profile.writeCommand(PacketBuilder.buildRequestPacket(CareProfile.profile.getSessionId()));
    			}else if(deviceType.equals("MelriDor_CAREX")&&CareXProfile.profile.isConnected()){
    				CareXProfile.profile.writeCommand(PacketBuilder.buildRequestPacket(CareXProfile.profile.getSessionId()));
    			}else if(deviceType.equals("MelriDor_CAREONE")&&BleController.isConnectionReady()){
    				BleController.writeFuncCommand(PairingPacket.buildPairPacket());
    			}
    		}
    	}
    }
    
    /**
     * Schedules the start of the DFU after a short delay
     */
    private void onStartClicked() {
        
		// A percent of -1 is ignored, since updateNotification reads percent only for the Updating
		// state.
		updateNotification(FirmwareUpdateState.ReadyToUpdate, -1);
        updateAborted = false;
        updateFinished = false;
        
        // The delay before startDfuService; a retry reaches this point again through initViews.
        handler5.postDelayed(readyRunnable, 2000);
    }
    
    /**
     * Releases any live link whose MAC equals the target: it clears the device first, then
     * disconnects, so the DFU service can connect to that address itself. It then stops any
     * running service and registers the receiver fresh before starting the new service.
     */
    final void startDfuService() {
    	
    	if(deviceMac.equals(CareProfile.profile.getMacAddress())){
    		CareProfile.profile.setDevice("", null);
            CareProfile.profile.disconnect();
    	}else if(deviceMac.equals(CareXProfile.profile.getMacAddress())){
    		CareXProfile.profile.setDevice("", null);
            CareXProfile.profile.disconnect();
    	}else if(deviceMac.equals(BleController.getMacAddress())){
    		BleController.setDeviceAddress("", null);
            BleController.disconnect2();
    	}
    	
    	settingsHelper.dismiss();
    	
        updateAborted = true;
        
        // unregister the receiver if already registered
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receivedData);
            receiverRegistered = false;
        }

        // stop DFU service
        if(deviceType.equals("MelriDor_CARE")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREX")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREONE")){
			stopService(new Intent(this, com.melridor.fwupdate.v20151026.dfu.DfuService.class));
		}
        
        // show the progress views
        progressBar.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);

        // The block just above has cleared the flag, so registration happens on every call.
        if (!receiverRegistered) {
            // register receiver in order to get status events
            LocalBroadcastManager.getInstance(this).registerReceiver(receivedData, createDfuIntentFilter());
            receiverRegistered = true;
        }

		// start the DfuService
        if(deviceType.equals("MelriDor_CARE")){
			startService(new Intent(this, DfuService.class)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", deviceType)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceMac)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFilePath));
		}else if(deviceType.equals("MelriDor_CAREX")){
			startService(new Intent(this, DfuService.class)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", deviceType)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceMac)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFilePath));
		}else if(deviceType.equals("MelriDor_CAREONE")){
			startService(new Intent(this, com.melridor.fwupdate.v20151026.dfu.DfuService.class)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", dfuDeviceName)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", deviceMac)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFilePath)
            	.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_INIT_FILE_PATH", firmwareFilePath));
		}
		
    }
    
    /**
     * Reached from timeoutRunnable and from the error branch of updateProgressStatus. It stops the
     * service, clears the callbacks and resets the prompt flags before deciding what happens next.
     */
    final void onUpdateFailed() {
    	if(deviceType.equals("MelriDor_CARE")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREX")){
			stopService(new Intent(this, DfuService.class));
		}else if(deviceType.equals("MelriDor_CAREONE")){
			stopService(new Intent(this, com.melridor.fwupdate.v20151026.dfu.DfuService.class));
		}
    	
    	removeTimeoutCallbacks();
    	resetUpdatePrompt();
    	
    	// Example: with retryPending set, failures one to five raise retryCount to 1 through 5 and
    	// each one retries. The sixth failure resets the counters and opens the fail screen with
    	// the Bluetooth restart flag set to true.
    	if(retryPending) {
    		if (retryCount < 5) {
    			retryCount++;
    			Log.i(deviceName, "start retry, retry count: " + retryCount);
 
    			retryUpdate();
    		} else {
    			retryPending = false;
    			retryCount = 0;
    			progressBar.setProgress(0);

    			Intent intentinfo = new Intent(this, CareFirmwareUpdateFail.class);
    			intentinfo.putExtra("_KEY_IS_NEED_RESTART_BT_", true);
				intentinfo.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_), deviceMac);
				intentinfo.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", deviceType);
    			startActivity(intentinfo);
    			finish();
    		}
    	} else {
    		// When the failure came while retryPending was false, the fail screen opens at once
    		// with the Bluetooth restart flag set to false.
    		retryPending = false;
    		retryCount = 0;
    		progressBar.setProgress(0);

    		Intent intentinfo = new Intent(this, CareFirmwareUpdateFail.class);
    		intentinfo.putExtra("_KEY_IS_NEED_RESTART_BT_", false);
			intentinfo.putExtra(getString(R.string._KEY_DEVICE_MAC_ADDRESS_), deviceMac);
			intentinfo.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_TYPE", deviceType);
    		startActivity(intentinfo);
    		finish();
    	}
    }
    
    /**
     * Tears the update down, sets firmware_prompt back to true (resetUpdatePrompt has just cleared
     * it) and reruns initViews, which schedules a new start 2000 ms later.
     */
    private void retryUpdate() {
    	stopDfu(); // quit connection and stop service
    	preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("firmware_prompt", true);
    	editor.commit();
        initViews();
    }
    
    /**
     * Negative values are stage markers. Their meanings are shown by the log messages and
     * notifications: -6 complete, -1 connecting, -2 starting, -4 validating. -5 only switches the
     * notification back to ReadyToUpdate. Any other value is either an error code or a percentage,
     * depending on isError. Every case except completion and error re-arms timeoutRunnable.
     */
    private void updateProgressStatus(int progress, boolean isError) {
        Animation cAnim = new AlphaAnimation(0.0f, 1.0f);

        switch (progress) {
            case -6:
                retryPending = false;
                updateNotification(FirmwareUpdateState.UpdateComplete, -1);

                progressBar.setProgress(100);

                updateText.clearAnimation();
                updateText.setVisibility(View.INVISIBLE);
                removeTimeoutCallbacks();
                // Marks completion; onResume then reacts to it if the activity comes back to the
                // front.
                updateFinished = true;
                
                settingsHelper.show(false);
                
                // store the new version and switch to the next screen after 2 seconds
        		new Handler().postDelayed(new FirmwareUpdateCompleteTask(this), 2000);
        		
                break;
            case -1:
                retryPending = true;
                updateNotification(FirmwareUpdateState.Connecting, -1);

				progressBar.setIndeterminate(false);
                progressText.setText(R.string.dfu_status_connecting);

                cAnim.setDuration(500);
                cAnim.setStartOffset(20);
                cAnim.setRepeatMode(Animation.REVERSE);
                cAnim.setRepeatCount(Animation.INFINITE);
                // Starts an endless fade in and out on the status text; the default branch clears
                // it when the next error or percentage arrives.
                progressText.startAnimation(cAnim);

                updateText.setVisibility(View.INVISIBLE);

                removeTimeoutCallbacks();
                handler5.postDelayed(timeoutRunnable, timeoutMillis);
                Log.i(deviceName, "status: PROGRESS_CONNECTING, remove and post timeout runnable");
                break;
            case -2:
                retryPending = true;
                updateNotification(FirmwareUpdateState.Starting, -1);

				progressBar.setIndeterminate(false);
                progressText.setText(R.string.dfu_status_starting);
                updateText.setVisibility(View.INVISIBLE);

                removeTimeoutCallbacks();
                handler5.postDelayed(timeoutRunnable, timeoutMillis);
                Log.i(deviceName, "status: PROGRESS_STARTING, remove and post timeout runnable");
                break;
            case -4:
                retryPending = false;
                updateNotification(FirmwareUpdateState.ReadyToUpdate, -1);

				progressBar.setIndeterminate(false);
                progressText.setText(R.string.dfu_status_validating);
                updateText.setVisibility(View.INVISIBLE);

                removeTimeoutCallbacks();
                handler5.postDelayed(timeoutRunnable, timeoutMillis);
                Log.i(deviceName, "status: PROGRESS_VALIDATING, remove and post timeout runnable");
                break;
            case -5:
                updateNotification(FirmwareUpdateState.ReadyToUpdate, -1);

				progressBar.setIndeterminate(false);
                updateText.setVisibility(View.INVISIBLE);

                removeTimeoutCallbacks();
                handler5.postDelayed(timeoutRunnable, timeoutMillis);
                break;
            default:
                progressText.clearAnimation();
                if (isError) {
                    retryPending = true;
                    updateNotification(FirmwareUpdateState.UpdateError, -1);
                    updateText.setVisibility(View.INVISIBLE);
                    // Error code 4102 also dismisses settingsHelper; every other error skips that
                    // step.
                    if (progress == 4102) {
                    	settingsHelper.dismiss();
                    }

                    removeTimeoutCallbacks();

                    // retryPending was set to true just above, so an error always heads into the
                    // retry count.
                    onUpdateFailed();

					Log.i(deviceName, "status: ERROR, restored to initial");
                } else {
                    // Example: progress 42 sets the bar to 42, fills the progress text with 42,
                    // shows Updating with 42 plus "%" in the notification, and restarts the 12000
                    // ms timeout.
                    retryPending = false;
                    updateNotification(FirmwareUpdateState.Updating, progress);

                    progressBar.setProgress(progress);
                    progressBar.setIndeterminate(false);
                    progressText.setText(String.format(
                            getString(R.string.string_dialog_firmware_update_progress_desc),
                            progress));
                    updateText.setVisibility(View.VISIBLE);

                    cAnim.setDuration(500);
                    cAnim.setStartOffset(20);
                    cAnim.setRepeatMode(Animation.REVERSE);
                    cAnim.setRepeatCount(Animation.INFINITE);
                    updateText.startAnimation(cAnim);

                    removeTimeoutCallbacks();
                    handler5.postDelayed(timeoutRunnable, timeoutMillis);
					Log.i(deviceName, "status: UPDATING, remove and post timeout runnable");
                }
                break;
        }
    }
    
    /**
     * Clears firmware_prompt and writes askUpdateDFU=0 into the device's JSON details when a
     * record matched. A JSON error is swallowed, so the preference still changes even when the
     * record does not.
     */
    private void resetUpdatePrompt() {
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putBoolean("firmware_prompt", false);
    	editor.commit();
    	
    	if(deviceRecord != null){
    		try{
        		JSONObject jsonObject = new JSONObject(deviceRecord.details);
        		jsonObject.put("askUpdateDFU", 0);
        		deviceRecord.details = jsonObject.toString();
        		SyncFlow.dataManager.updateDevice(deviceRecord, EditAction.modify);
        	}catch(JSONException error){
        		
        	}
    	}
    	
    }
    
    /**
     * Each call builds a new notification under notificationId, so it replaces the previous one.
     * The validating status reuses the ReadyToUpdate text because it passes that state.
     */
    private void updateNotification(FirmwareUpdateState state, int percent) {
    	
    	if (notificationManager == null) {
    		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	}
    	
    	final Notification.Builder builder = new Notification.Builder(this);
    	
    	int smallIcon = R.drawable.icon_logo_notification;
    	builder.setSmallIcon(smallIcon);

    	CharSequence contentTitle = getString(R.string.app_name2);
    	builder.setContentTitle(contentTitle);

    	builder.setAutoCancel(false);
        // The notification is ongoing and not auto-cancelled, so it stays until cancelNotification
        // removes it.
        builder.setOngoing(true);
        
        switch (state) {
        case ReadyToUpdate:
        	builder.setContentText(getString(R.string.dfu_status_default));
        	break;
        case Connecting:
        	builder.setContentText(getString(R.string.dfu_status_connecting));
        	break;
        case Starting:
        	builder.setContentText(getString(R.string.dfu_status_starting));
        	break;
        case Updating:
        	builder.setContentText(String.format(getString(R.string.ids_notificatioin_care_firmwareupdate), percent)+"%");
        	break;
        case UpdateComplete:
        	builder.setContentText(getString(R.string.string_firmware_compelete_title));
        	break;
        case UpdateError:
        	builder.setContentText(getString(R.string.dfu_status_error));
        	break;
        default:
        	break;
        }
		
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
    	notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	// Tapping the notification relaunches this activity class in a new or reset task.
    	notificationIntent.setClass(this, this.getClass());
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
    	builder.setContentIntent(pendingIntent);
    	Notification notification = builder.build();
        notificationManager.notify(notificationId, notification);
    }
    
    /**
     * Acts only if updateNotification has already fetched the manager. It nulls the manager
     * afterwards so a later update fetches it again. A SecurityException is printed rather than
     * thrown.
     */
    final void cancelNotification() {
    	if (notificationManager != null) {
    		try {
    			notificationManager.cancel(notificationId);
    		} catch (SecurityException ex) {
    			ex.printStackTrace();
    		}    		
    		notificationManager = null;
    	}
    }
}
