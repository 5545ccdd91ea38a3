/*
 * Shows the blood pressure monitor linked to one account. onResume fills the account name and sync
 * times and reads bpmUserId from the device's JSON details, which chooses the user-slot image. The
 * buttons open the guide, start a data sync for that user id through BpmConnectionManager, or ask
 * before disconnecting.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BpmConnectionManager;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.PendingAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.velrenia.util.HelperUtil;

public class BpmDeviceDetailActivity extends BaseActivity {

    /**
     * Taken from the intent extra in onCreate; -1 when the extra is absent.
     */
    private long accountId = -1;
    /**
     * User slot from the device details, handed to BpmConnectionManager on sync; stays -1 without
     * a device or a bpmUserId key.
     */
    private int bpmId = -1;
    private MemberProfile device = null;
    private ImageView imgType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bpm_device_detail);

        accountId = getIntent().getLongExtra(getString(R.string._KEY_CHOICE_MEMBER_), -1);
        imgType = (ImageView) findViewById(R.id.mydevice_img_type_snap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<MemberProfile> devices = SyncFlow.dataManager.getMembersById(accountId);
        if (devices.size() > 0) {
            device = devices.get(0);
            ((TextView) findViewById(R.id.tv_connect_account)).setText(device.name);
            ((TextView) findViewById(R.id.tv_connect_syncTime)).setText(FitUtils.formatRelativeDate(this,
                    device.lastSyncTime));
        }

        DeviceInfoEntry deviceInfo = SyncFlow.dataManager.getDeviceByType(accountId,
                DeviceType.BloodPressureMonitor);
        // When a device exists, its own sync time, prefixed with " : ", replaces the text set
        // above.
        if (deviceInfo != null) {
            ((TextView) findViewById(R.id.tv_connect_syncTime)).setText(" : "
                    + FitUtils.formatRelativeDate(this, deviceInfo.lastSyncTime));
            try {
                JSONObject json = new JSONObject(deviceInfo.getDetails());
                // optInt returns -1 for a missing key; a parse failure leaves the earlier value in
                // place.
                bpmId = json.optInt("bpmUserId", -1);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        int userId = -1;
        if (deviceInfo != null) {
            try {
                JSONObject json = new JSONObject(deviceInfo.details);
                userId = json.optInt("bpmUserId", -1);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // Slots 1, 2 and 3 choose their own image; any other value, including -1, shows the slot 1
        // image.
        switch (userId) {
        case 1:
            imgType.setImageResource(R.drawable.no1_1);
            break;
        case 2:
            imgType.setImageResource(R.drawable.no2_1);
            break;
        case 3:
            imgType.setImageResource(R.drawable.no3_1);
            break;
        default:
            imgType.setImageResource(R.drawable.no1_1);
            break;
        }
    }

    public void onInstruction(View v) {
        startActivity(new Intent().setClass(this, BpmGuideActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void onBackClick(View v) {
        onBackPressed();
    }

    public void onStartSyncData(View v) {
        // The operation and user id are set before the connection steps screen starts.
        BpmConnectionManager.setOperation(PendingAction.syncData);
        BpmConnectionManager.setUserId(bpmId);
        startActivity(new Intent().setClass(this, ConnectBpmStepActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    /**
     * OK is handled by DeleteBpmDeviceClickListener, and cancel by DismissDialogClickListener.
     */
    public void onDisconnectClick(View view) {
        // ask the user to confirm disconnecting
        HelperUtil.ShowCustomizeDialog(BpmDeviceDetailActivity.this, null, getString(R.string.string_connect_fit_disconnect_msg), getString(R.string.string_ok), getString(R.string.string_cancel), new DeleteBpmDeviceClickListener(BpmDeviceDetailActivity.this), new DismissDialogClickListener(BpmDeviceDetailActivity.this), null).show();
    }
}
