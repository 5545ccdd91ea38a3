/*
 * Shows and toggles the phone notification switch of the current member's MelriDor_CAREONE band.
 * The value lives in the switchIncomingEvent key of the device entry's details JSON. It is
 * mirrored into the Notification_Phone flag of the MelriDor_CAREONE shared preferences, which sets
 * the tb_setPhone icon. The preferences are opened with MODE_MULTI_PROCESS through BleController's
 * context.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.NotificationSettingAdapter;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareOneNotificationSetting extends BaseActivity {

    /* Private Instance Members */
    private DeviceInfoEntry device = null;
    private ListView listView = null;
    private NotificationSettingAdapter notificationAdapter = null;
    private SharedPreferences prefs;

    private static ArrayList<HashMap<String, Object>> notificationItems = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carenotificationsetting);
        // The SMS row and its two dividers are hidden on this screen.
        RelativeLayout rLSMS = (RelativeLayout) findViewById(R.id.RL_SMS);
        rLSMS.setVisibility(View.GONE);

        LinearLayout greedivider_1 = (LinearLayout) findViewById(R.id.ll_grid_divider_1);
        greedivider_1.setVisibility(View.GONE);

        LinearLayout greedivider_2 = (LinearLayout) findViewById(R.id.ll_grid_divider_2);
        greedivider_2.setVisibility(View.GONE);

        /* Get the device entry */
        List<DeviceInfoEntry> response = SyncFlow.dataManager
                .getDevicesById(
                        SyncFlow.getCurrentMemberId());

        // Keeps the last matching entry, as the detail screen does; with no match, device stays
        // null.
        for (DeviceInfoEntry _entry : response) {
            if (_entry.productLine.equals("MelriDor_CAREONE")) {
                device = _entry;
            }
        }

        /* Initialize Shared Preferences. */
        prefs = BleController.getContext().getSharedPreferences("MelriDor_CAREONE",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);


        // Details take precedence: switchIncomingEvent, true when missing, is copied into the
        // preference before the preference is read. If details do not parse, the exception is
        // swallowed and the preference keeps its earlier value, true by default.
        try {
            /* Get device details. */
            JSONObject mySerializeInfo = new JSONObject(device.details);
            prefs.edit()
            .putBoolean("Notification_Phone",
                    mySerializeInfo.optBoolean(
                            "switchIncomingEvent", true)).commit();
        } catch (JSONException e) {
        }

        // 去Shared 拿資料來作判斷//
        boolean isChecked = prefs.getBoolean(
                "Notification_Phone", true);
        ((ImageView) findViewById(R.id.tb_setPhone)).setSelected(isChecked);

    }

    /**
     * Flips the switch in details, saves the entry, then mirrors the new value into the preference
     * and the icon. On a parse failure nothing changes.
     */
    public void onPhoneClicked(View view) {

        try {
            JSONObject mySerializeInfo = new JSONObject(device.details);
            // A missing key counts as on, so the first tap turns it off. Details are saved through
            // updateDevice before the preference and the view are updated.
            boolean on = mySerializeInfo.optBoolean("switchIncomingEvent", true);

            // Set new states.
            if (!on) {
                    on = true;
                    mySerializeInfo.put("switchIncomingEvent", true);
            } else {
                on = false;
                mySerializeInfo.put("switchIncomingEvent", false);
            }

            device.details = mySerializeInfo.toString();
            SyncFlow.dataManager.updateDevice(device, EditAction.modify);

            // commit writes the preference synchronously, before the icon is updated.
            prefs.edit()
            .putBoolean("Notification_Phone", on)
            .commit();
            ((ImageView) findViewById(R.id.tb_setPhone)).setSelected(on);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
