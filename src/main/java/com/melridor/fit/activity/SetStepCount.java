/*
 * Lets the user set a step count, stores it locally, then pushes it to each paired device type in
 * turn. onCreate loads the member's latest steps record, or builds a default of 10000, and keeps
 * the first device entry per product line. saveSteps clamps the value, saves it, shows the
 * progress helper and walks a CARE, CAREX, CAREONE chain. At each link the command is sent with a
 * timeout if connected; otherwise the device is marked unsynced and the chain moves on. Device
 * replies arrive through broadcast receivers registered in onResume, only for devices present.
 * checkAllSynced ends the run by leaving or by showing a warning.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melridor.command2.SetupCommands;
import com.melridor.fit.R;
import com.melridor.fit.ScaleBleManager;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.StepsRecord;
import com.melridor.command.PacketBuilder;

import java.util.ArrayList;
import java.util.Date;

import tw.com.velrenia.util.HelperUtil;

public class SetStepCount extends BaseActivity {
    private Context context;
    private TextView stepCountView = null;
    private StepsRecord stepData = null;
    private DeviceInfoEntry careEntry = null;
    private DeviceInfoEntry careXEntry = null;
    private DeviceInfoEntry careOneEntry = null;

    /**
     * Set to true at every save; only the skip methods set a flag to false. A device with no entry
     * keeps true and never blocks leaving.
     */
    private boolean careSynced = true;
    private boolean careXSynced = true;
    private boolean careOneSynced = true;
    /**
     * Holds the product-line string of the device the chain is currently waiting on.
     */
    String currentDeviceKey = "";

    /**
     * One handler and one timeout runnable serve all three devices. Each send removes any pending
     * timeout before posting a new one, so at most one timeout from this chain is queued.
     */
    Handler handler22 = new Handler();
    Runnable timeoutRunnable = new StepCountDeviceRunnable(this);

    /**
     * These action strings must match the ones the BLE layer broadcasts, or the receivers never
     * fire.
     */
    private static IntentFilter careFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_Care_DATA_Available");
        return intentFilter;
    }
    private static IntentFilter careXFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_Care_X_DATA_Available");
        return intentFilter;
    }
    private static IntentFilter careOneFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_CareOne_DATA_Available_2");

        return intentFilter;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_setstepcount);

        context = this;
        stepCountView = (TextView)findViewById(R.id.ed_stepcount);

        // Default record used only when no stored steps exist: 10000 steps, stamped now, with
        // today's date in isoDateFormat.
        stepData = new StepsRecord();
        stepData.steps = 10000;
        stepData.memberId = SyncFlow.getCurrentMemberId();
        stepData.modifyState = EditAction.modify;
        stepData.timeStamp = new Date();
        stepData.date = AppConfig.isoDateFormat.format(new Date());

        ArrayList<StepsRecord> recordEntries = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
        if(recordEntries != null && recordEntries.size() != 0) {
            // The last list element is taken as the current record, in the order dataManager
            // returns it.
            stepData = recordEntries.get(recordEntries.size() - 1);
        }
        stepCountView.setText(String.valueOf(stepData.steps));

        ArrayList<DeviceInfoEntry> devices = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
        // Each loop keeps the first entry per product line. Unlike recordEntries, devices is not
        // null-checked, and each productLine must be non-null for equals.
        for (DeviceInfoEntry dev : devices) {
            if (dev.productLine.equals("MelriDor_CARE")) {
                careEntry = dev;
                break;
            }
        }
        for (DeviceInfoEntry dev : devices) {
            if (dev.productLine.equals("MelriDor_CAREX")) {
                careXEntry = dev;
                break;
            }
        }
        for (DeviceInfoEntry dev : devices) {
            if (dev.productLine.equals("MelriDor_CAREONE")) {
                careOneEntry = dev;
                break;
            }
        }
    }
    public void onStepClick(View v) {

        // Seeds the picker in thousands from the shown text; "12500" gives 12. Empty or
        // non-numeric text throws NumberFormatException.
        View stepPickLayout = ScaleBleManager.createStepPicker(this, Integer.valueOf(String.valueOf(((TextView) findViewById(R.id.ed_stepcount)).getText())) / 1000);
        AlertDialog dlg = HelperUtil.ShowCustomizeDialog(context, getString(R.string.string_layout_setting_stepcount), null, getString(R.string.string_ok), null, new StepThousandPickListener(SetStepCount.this, stepPickLayout), null, new StepCountCancelListener(SetStepCount.this));
        dlg.setView(stepPickLayout);
        dlg.show();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers a receiver only when that device type has an entry; onPause unregisters under
        // the same conditions.
        if(careEntry != null) {
            registerReceiver(careReceiver, careFilter());
        }
        if(careXEntry != null) {
            registerReceiver(careXReceiver, careXFilter());
        }
        if(careOneEntry != null) {
            registerReceiver(careOneReceiver, careOneFilter());
        }

    }
    @Override
    protected void onPause() {
        if(careEntry != null) {
            try {
                unregisterReceiver(careReceiver);
            } catch (IllegalArgumentException ex) { }
        }
        if(careXEntry != null) {
            try {
                unregisterReceiver(careXReceiver);
            } catch (IllegalArgumentException ex) { }
        }
        if(careOneEntry != null) {
            try {
                unregisterReceiver(careOneReceiver);
            } catch (IllegalArgumentException ex) { }
        }
        super.onPause();
    }

    public void onSaveStepClick(View v){
        saveSteps();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // For BACK the key is not passed to super; it only starts a save, and leaving happens
        // later through checkAllSynced or the warning dialog.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            saveSteps();

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    final void saveSteps(){
        String stepStr = stepCountView.getText().toString();
        int stepCount = 0;
        // Empty text gives 10000, values over 20000 are capped, and anything else is parsed.
        // Long.valueOf is used for the cap check, so "99999999999" is still capped to 20000.
        // Non-numeric text throws.
        if(stepStr.length() == 0){
            stepCount = 10000;
        }else if (Long.valueOf(stepStr) > 20000){
            stepCount = 20000;
        }else {
            stepCount = Integer.valueOf(stepStr);
        }

        stepData.steps = stepCount;
        stepData.timeStamp = new Date();
        stepData.date = AppConfig.isoDateFormat.format(new Date());
        SyncFlow.dataManager.updateSteps(stepData, EditAction.modify);

        // Flags are reset before each run so a failure from an earlier save does not carry over.
        careSynced = true;
        careXSynced = true;
        careOneSynced = true;
        settingsHelper.show(false);

        // The chain starts at the first device type present. With no devices it goes straight to
        // checkAllSynced, which leaves because all flags are still true.
        if (careEntry != null) {
            syncCare();
        } else if (careXEntry != null) {
            syncCareX();
        } else if (careOneEntry != null)  {
            syncCareOne();
        } else {
            checkAllSynced();
        }
    }

    private void syncCare() {
        currentDeviceKey = "MelriDor_CARE";

        // When connected, the counter packet carries the profile's session id and the step count,
        // and a 3-second timeout is armed; otherwise the device is skipped.
        if (CareProfile.profile.isConnected()) {
            handler22.removeCallbacks(timeoutRunnable);
            CareProfile.profile.sendCommand(
                    PacketBuilder.buildCounterPacket(CareProfile.profile.getSessionId(), stepData.steps)
            );
            handler22.postDelayed(timeoutRunnable, 3000);
        } else{
            skipCare();
        }
    }

    /**
     * Skip paths mark the device unsynced and continue the chain synchronously, with no timeout.
     */
    final void skipCare(){
        careSynced = false;
        syncCareNext();
    }

    /**
     * Moves to CAREX if present; otherwise it falls through to the CAREONE step.
     */
    final void syncCareNext(){
        if (careXEntry != null) {
            syncCareX();
        } else {
            syncCareXNext();
        }
    }

    private void syncCareX() {
        currentDeviceKey = "MelriDor_CAREX";

        if (CareXProfile.profile.isConnected()) {
            handler22.removeCallbacks(timeoutRunnable);
            CareXProfile.profile.sendCommand(
                    PacketBuilder.buildCounterPacket(CareXProfile.profile.getSessionId(), stepData.steps)
            );
            handler22.postDelayed(timeoutRunnable, 3000);
        } else{
            skipCareX();
        }
    }

    final void skipCareX() {
        careXSynced = false;
        syncCareXNext();
    }

    final void syncCareXNext() {
        if (careOneEntry != null) {
           syncCareOne();
        } else {
            finishSync();
        }
    }

    /**
     * CAREONE goes through BleController instead of a profile object, sending a step-goal setup
     * command with a 5-second timeout.
     */
    private void syncCareOne() {
        currentDeviceKey = "MelriDor_CAREONE";
        // check that the device is connected
        if (BleController.isConnectionReady()) {
            // Sending Command
            handler22.removeCallbacks(timeoutRunnable);
            BleController.writeFuncCommand(
                    SetupCommands.setStepGoal(stepData.steps)
            );
            // Setting Timeout 5 seconds
            handler22.postDelayed(timeoutRunnable, 5000);
        } else {
            skipCareOne();
        }
    }
    final void skipCareOne() {
        careOneSynced = false;
        finishSync();
    }
    final void finishSync(){
        checkAllSynced();
    }

    /**
     * Dismisses the progress helper, then leaves when every flag is true; otherwise it shows the
     * warning.
     */
    private void checkAllSynced() {
        settingsHelper.dismiss();

        if (careSynced && careXSynced && careOneSynced) {
            onBackPressed();
        } else {
            showSyncDialog();
        }
    }
    private void showSyncDialog() {
        String warningText = "";
        // warningText is empty here, so no space is prepended and the message is just the
        // needSyncCare_later string.
        if (warningText.length() != 0) {
            warningText += " ";
        }
        warningText += getString(R.string.ids_dialog_needSyncCare_later);

        // The dialog cannot be cancelled, so it closes only through the OK button's
        // StepCountBackListener.
        new AlertDialog.Builder(this)
                .setMessage(warningText)
                .setCancelable(false)
                .setPositiveButton(R.string.string_ok, new StepCountBackListener(this))
                .show();
    }

    /**
     * Receivers are created along with the activity and receive this instance; they are registered
     * only in onResume.
     */
    private BroadcastReceiver careReceiver = new StepCountCareDataReceiver(this);

    private BroadcastReceiver careXReceiver = new CareXDataReceiver(this);

    private BroadcastReceiver careOneReceiver = new CareOneDataReceiver(this);
}
