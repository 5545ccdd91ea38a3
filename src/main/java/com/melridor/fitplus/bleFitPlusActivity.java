package com.melridor.fitplus;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.activity.BaseActivity;
import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.activity.FitPlusDeviceDetailActivity;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Weighing screen for the scale. onCreate registers the receiver, starts the progress pulse after
 * 500 ms, arms a 15 s timeout, and starts a scan; if Bluetooth is off, it first asks the user to
 * turn it on. The helper runnables share this activity's package-private fields: the views,
 * tickCount, dataReceived, retryCount and the four handlers. On the first valid reading,
 * saveWeight stores the weight, updates the selected member's weight and stamps the scale's sync
 * time. onDestroy and the not-found dialog both release the Bluetooth manager.
 */
public class bleFitPlusActivity extends BaseActivity {

    TextView messageView;
    TextView statusView;
    ProgressBar progressBar;
    ObjectAnimator progressAnimator;
    /**
     * Its parity chooses whether the next pulse goes up to 180 or down to 0.
     */
    int tickCount = 0;
    /**
     * Set to true after the first valid reading. It prevents a second save or navigation and tells
     * the timeout that a reading arrived.
     */
    boolean dataReceived = false;
    /**
     * Counts invalid or short reads. The timeout treats 10 or more as a failure.
     */
    int retryCount = 0;

    private AlertDialog.Builder dialogBuilder = null;
    /**
     * Kept so onDestroy can dismiss the dialog if it is still showing.
     */
    private AlertDialog notFoundDialog = null;
    /**
     * Same value that onActivityResult checks to resume scanning after Bluetooth is turned on.
     */
    private final int requestCode = 1;
    /**
     * US symbols keep a dot as the decimal separator on any device locale, so the receiver's "0.0"
     * check and Float.valueOf in saveWeight both work, for example "62.0".
     */
    DecimalFormat weightFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Equals 4770, the id ConnectTimeoutTask passes to showDialog.
     */
    private final int notFoundDialogId = 0x12A2;

    BleScaleManager bleManager = new BleScaleManager();

    /**
     * Each handler is created with the activity on the main thread, so every task below runs on
     * the UI thread.
     */
    Handler animationHandler = new Handler();
    Runnable animationTask = new ProgressAnimationTask(this);
    Handler readHandler = new Handler();
    Runnable readTask = new ReadCharacteristicTask(this);
    Handler navigateHandler = new Handler();
    Runnable navigateTask = new OpenDashboardTask(this);
    Handler timeoutHandler = new Handler();
    Runnable timeoutTask = new ConnectTimeoutTask(this);

    private final BroadcastReceiver gattReceiver = new GattBroadcastReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fitplus_panel);
        messageView = (TextView) findViewById(R.id.tv_msg);
        statusView = (TextView) findViewById(R.id.tv_status);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        initDisplayMetrics();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The not-exported flag stops other apps' broadcasts with these action names from
            // reaching the receiver.
            registerReceiver(gattReceiver, createGattIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(gattReceiver, createGattIntentFilter());
        }

        animationHandler.postDelayed(animationTask, 500);
        // If no valid weight has arrived within 15 s, ConnectTimeoutTask shows the not-found
        // dialog.
        timeoutHandler.postDelayed(timeoutTask, 15000);
        startBluetoothScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (notFoundDialog != null && notFoundDialog.isShowing()) {
            notFoundDialog.dismiss();
        }
        // Stops scanning and closes the GATT connection before the pending pulse and timeout tasks
        // are removed.
        bleManager.release();
        animationHandler.removeCallbacks(animationTask);
        timeoutHandler.removeCallbacks(timeoutTask);
        unregisterReceiver(gattReceiver);
    }

    /**
     * Does the same as startBluetoothScan, with the request code written as the literal 1.
     */
    public void ble_init(View view) {
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
                Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        //initial bluetooth adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);//requestCode 1
        }
        else {
            bleManager.startScan(getApplicationContext());
        }
    }

    /**
     * If the adapter is missing or off, it asks the user to enable Bluetooth, and scanning resumes
     * in onActivityResult. Otherwise it starts scanning with the application context. The receiver
     * calls it again after a disconnect or any failure.
     */
    final void startBluetoothScan(){
        BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(
                Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        //initial bluetooth adapter
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()){
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, requestCode);
        }
        else{
            bleManager.startScan(getApplicationContext());
        }
    }

    //handle return click
    @Override
    public void onBackClick(View view) {
        // The isNewFitPlus extra returns the user to the device detail screen instead of the
        // previous screen.
        if (this.getIntent().getBooleanExtra("isNewFitPlus", false)) {
            this.startActivity(
                    new Intent().setClass(this, FitPlusDeviceDetailActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .putExtra("isNewFitPlus", true));
            this.finish();
        } else {
            this.onBackPressed();
        }
    }

    /**
     * Lists every action that GattBroadcastReceiver checks; an action missing here would never
     * reach it.
     */
    private static IntentFilter createGattIntentFilter() {
        final IntentFilter gattIntentFilter = new IntentFilter();
        gattIntentFilter.addAction("ACTION_GATT_CONNECTED_FIT_PLUS");
        gattIntentFilter.addAction("ACTION_GATT_DISCONNECTED_FIT_PLUS");
        gattIntentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED_FIT_PLUS");
        gattIntentFilter.addAction("ACTION_GATT_SERVICES_DISCOVERED_FAIL_FIT_PLUS");
        gattIntentFilter.addAction("ACTION_DATA_AVAILABLE_FIT_PLUS");
        gattIntentFilter.addAction("EXTRA_DATA_FIT_PLUS");
        gattIntentFilter.addAction("ACTION_WRITE_CALLBACK");
        gattIntentFilter.addAction("ACTION_READ_CALLBACK");
        gattIntentFilter.addAction("ACTION_DISCOVER_SERVICE_GET_CHARA_ERROR");
        gattIntentFilter.addAction("ACTION_DISCOVER_SERVICE_GET_CHARA_SUCCESS");
        gattIntentFilter.addAction("ACTION_NOT_FOUND_DEVICES");
        return gattIntentFilter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the user declines, nothing starts again, but the 15 s timeout still shows the
        // not-found dialog.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            //user cancelled turning on bluetooth
        }
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            //user turned on bluetooth
            //then continue the procedure
            bleManager.startScan(getApplicationContext());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the volume-down key is swallowed
        if (keyCode == event.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /*
     * Method:
     * 	initDisplayMetrics
     * 
     * Description:
     *  reads the screen size and pixel density; the values are not used further.
     *  
     * Parameters:
     *  I/P   none
     *  
     * Return Value:
     *  none
     */
    private void initDisplayMetrics()
    {		
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        int screenWidth = 0,
                screenHeight = 0;
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;

        // Swaps the two values so that width always holds the shorter side.
        if (screenWidth > screenHeight)
        {
            int temp = screenWidth;
            screenWidth = screenHeight;
            screenHeight = temp;
        }

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int pixel_dpi = displayMetrics.densityDpi;

        displayMetrics = null;
    }

    /**
     * The record gets the current time and member. If a step entry from the same day has a mood,
     * that mood is copied; with several matches, the last one with a mood wins.
     */
    public void saveWeight(String weight) {
        // new Weight
        WeightRecord weightData = new WeightRecord();
        weightData.timestamp = new Date();
        weightData.memberId = SyncFlow.getCurrentMemberId();
        // -1 means there are no step entries, so the mood search is skipped.
        if (DashboardActivity.dateState.lastStepIndex != -1) {
            for (int i = 0; i < DashboardActivity.dateState.steps.size(); i++) {
                if (AppConfig.isoDateFormat.format(DashboardActivity.dateState.steps.get(i).timestamp).equalsIgnoreCase(
                        AppConfig.isoDateFormat.format(weightData.timestamp)) && DashboardActivity.dateState.steps.get(i).mood != null) {
                    weightData.mood = DashboardActivity.dateState.steps.get(i).mood;
                }
            }
        }

        // weight is parsed as text formatted by weightFormat, for example "62.0" becomes 62.0f.
        weightData.weight = Float.valueOf(weight);
        SyncFlow.dataManager.updateWeight(weightData, EditAction.modify);
        // update member's profile : Weight
        MemberProfile memSelf = new MemberProfile();
        // The shared selected member is changed in place, and that same object is then saved.
        DashboardActivity.selectedMember.weight = weightData.weight;
        memSelf = DashboardActivity.selectedMember;
        SyncFlow.dataManager.updateMember(memSelf, EditAction.modify);

        updateRecordTime(weightData.timestamp);
    }

    /**
     * Stamps the current member's scale device with the reading's time as its last sync.
     */
    private void updateRecordTime(Date recordTime) {
        final DeviceInfoEntry device = SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(),
                DeviceType.Fit_Plus);
        device.lastSyncTime = recordTime;
        SyncFlow.dataManager.updateDevice(device, EditAction.modify);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // The case has no return and runs into default, so the method returns null. The dialog
            // is shown directly by dialogBuilder.show() instead.
            case notFoundDialogId: {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_fitplus_not_found,
                        (ViewGroup) findViewById(R.id.dialog_fitplus_notfound_root));
                // A non-cancelable dialog cannot be dismissed with the back key.
                dialogBuilder = new AlertDialog.Builder(bleFitPlusActivity.this).setCancelable(false).setView(layout);
                notFoundDialog = dialogBuilder.show();
                // shutdown the search request
                bleManager.release();
                // Stopping the pulse and the timeout here prevents a second dialog or further bar
                // movement after the search has ended.
                animationHandler.removeCallbacks(animationTask);
                timeoutHandler.removeCallbacks(timeoutTask);
            }
            default:
                return null;
        }
    }

}
