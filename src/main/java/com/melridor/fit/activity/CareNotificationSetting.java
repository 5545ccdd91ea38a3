/*
 * Shows the notification settings for the current member's MelriDor_CARE device, together with a
 * sorted list of the other launchable installed apps. The phone and SMS switches are stored twice.
 * One copy is the device's details JSON (switchIncomingEvent, switchSMS), saved through
 * SyncFlow.dataManager.updateDevice. The other is the Notification_Phone and Notification_SMS keys
 * in the "MelriDor_CARE" SharedPreferences. onCreate copies the JSON values into the preferences,
 * and each click flips the JSON value and writes both copies. On every resume, the shared list
 * behind the adapter is rebuilt from installedApps and per-package preference flags.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.NotificationSettingAdapter;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CareNotificationSetting extends BaseActivity
{

    /**
     * Filled once in onCreate. loadNotificationItems reads it from onResume, which the lifecycle
     * always runs after onCreate.
     */
    List<NotificationItem> installedApps;

    SharedPreferences prefs;
    com.melridor.fit.model.DeviceInfoEntry careDevice = null;


    /**
     * Static, so every instance of this screen shares it. The adapter holds this same list, so it
     * is cleared and refilled in place rather than replaced, and notifyDataSetChanged then shows
     * the new rows.
     */
    private static ArrayList<HashMap<String, Object>> notificationItems = new ArrayList<HashMap<String, Object>>();
    private ListView listView = null;
    private NotificationSettingAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carenotificationsetting);

        PackageManager packageManager = getPackageManager();

        List<ApplicationInfo> tempList = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        installedApps = new ArrayList<NotificationItem>();
        for (ApplicationInfo ai : tempList)
        {
            // Skips this app's own package and keeps only packages that have a launch intent, so
            // services and libraries without a launcher entry are left out.
            if (ai.packageName.equalsIgnoreCase("com.melridor.fit"))
                continue;
            Intent appInfo = packageManager.getLaunchIntentForPackage(ai.packageName);
            if (appInfo != null)
            {
                installedApps.add(new NotificationItem(this, getAppLabel(ai.packageName), ai.packageName));
            }
        }
        // Sorted once here. The list later keeps this order.
        Collections.sort(installedApps, new NotificationItemComparator(this));

        listView = (ListView) findViewById(R.id.lv_notification_item);
        adapter = new NotificationSettingAdapter(this, notificationItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new NotificationItemClickListener(this));

        List<DeviceInfoEntry> deviceEntryList = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());
        // If several entries are MelriDor_CARE, the last one wins. The rest of the screen needs at
        // least one such device.
        for (DeviceInfoEntry deviceEntry_ : deviceEntryList)
        {
            if (deviceEntry_.productLine.equals("MelriDor_CARE"))
            {
                careDevice = deviceEntry_;
            }
        }
        // Opened with MODE_MULTI_PROCESS through CareProfile.profile's context, so other processes
        // using the same file see these keys.
        prefs = CareProfile.profile.getContext().getSharedPreferences("MelriDor_CARE", MODE_MULTI_PROCESS);

        try
        {
            // optBoolean returns true when a key is missing, so details of "{}" store true for
            // both switches. A JSONException is swallowed, which leaves the preferences as they
            // were, and the reads below also default to true.
            JSONObject jsonObject = new JSONObject(careDevice.details);
            prefs.edit().putBoolean("Notification_Phone", jsonObject.optBoolean("switchIncomingEvent", true)).commit();
            prefs.edit().putBoolean("Notification_SMS", jsonObject.optBoolean("switchSMS", true)).commit();
        }
        catch (JSONException e)
        {
        }

        ((ImageView) findViewById(R.id.tb_setPhone)).setSelected(prefs.getBoolean("Notification_Phone", true));
        ((ImageView) findViewById(R.id.tb_setSMS)).setSelected(prefs.getBoolean("Notification_SMS", true));
    }

    /**
     * Returns the label from the PackageManager, or "(unknown)" when the package is not found.
     */
    private String getAppLabel(String packageName)
    {
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai;
        try
        {
            ai = pm.getApplicationInfo(packageName, 0);
        }
        catch (final PackageManager.NameNotFoundException e)
        {
            ai = null;
        }
        final String applicationName = (ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)");
        return applicationName;
    }

    /**
     * Reads the current switch (true if absent) and stores its inverse. For example, a missing key
     * gives isON true, so false is written to the JSON, saved through updateDevice, written to
     * Notification_Phone, and the icon is deselected. If parsing fails, nothing changes.
     */
    public void onPhoneClicked(View view)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(careDevice.details);
            boolean isON = jsonObject.optBoolean("switchIncomingEvent",true);
            if(!isON)
            {
                jsonObject.put("switchIncomingEvent", true);
            }
            else
            {
                jsonObject.put("switchIncomingEvent", false);
            }

            // The new JSON must be put back into details before updateDevice, which saves the
            // entry object.
            careDevice.details = jsonObject.toString();

            SyncFlow.dataManager.updateDevice(careDevice, EditAction.modify);
            prefs.edit().putBoolean("Notification_Phone", !isON).commit();
            ((ImageView) findViewById(R.id.tb_setPhone)).setSelected(!isON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Same flip as onPhoneClicked, applied to switchSMS and Notification_SMS.
     */
    public void onSMSClicked(View view)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(careDevice.details);
            boolean isON = jsonObject.optBoolean("switchSMS",true);
            if(!isON)
            {
                jsonObject.put("switchSMS", true);
            }
            else
            {
                jsonObject.put("switchSMS", false);
            }

            careDevice.details = jsonObject.toString();

            SyncFlow.dataManager.updateDevice(careDevice, EditAction.modify);
            prefs.edit().putBoolean("Notification_SMS", !isON).commit();
            ((ImageView) findViewById(R.id.tb_setSMS)).setSelected(!isON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilt on every resume, so flags changed elsewhere show up when the user returns.
        loadNotificationItems();
    }

    public void loadNotificationItems()
    {
        // Cleared first, so a JSON parse failure below leaves an empty list.
        notificationItems.clear();

        HashMap<String, Object> itemMap;
        try
        {
            JSONObject jsonObject = new JSONObject(careDevice.details);
            for (NotificationItem item : installedApps)
            {
                itemMap = new HashMap<String, Object>();
                itemMap.put("packagename", item.key);
                // Each app's flag is read from the preferences under its package name and defaults
                // to false.
                itemMap.put("isEnable", prefs.getBoolean(item.key, false));
                notificationItems.add(itemMap);
            }
        }
        catch (JSONException e)
        {
        }
        adapter.notifyDataSetChanged();
    }
}
