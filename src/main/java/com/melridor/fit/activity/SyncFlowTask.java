/*
 * Applies one sync progress report to the dashboard. It updates the progress bar, restarts a
 * 40-second refresh watchdog while sync runs, and at 100 percent refreshes the view. It then shows
 * device error text and reminders, and checks care-device firmware. When Bluetooth is reported
 * off, it asks the system to enable it. Reports that are timed out or not syncing only refresh the
 * view.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.service.ReminderNotifier;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class SyncFlowTask
    implements Runnable
{
	final SyncFlowBroadcastReceiver receiver;
    private final Intent intent;

    SyncFlowTask(SyncFlowBroadcastReceiver syncflowreceiver, Intent intent1)
    {
        super();
        receiver = syncflowreceiver;
        intent = intent1;
    }

    @Override
    public void run()
    {
        Bundle bundle = intent.getExtras();
        // getInt returns 0 when the progress extra is missing.
        int i = bundle.getInt("_SYNC_FLOW_PROGRESS_");
        boolean flag = bundle.getBoolean("_SYNC_FLOW_IS_SYNCING_", false);
        boolean flag1 = bundle.getBoolean("_SYNC_FLOW_IS_SYNC_TIMEOUT_", false);
        // Bluetooth counts as enabled unless the sender says otherwise, so a report without this
        // extra never triggers the enable request.
        boolean flag2 = bundle.getBoolean("_SYNC_FLOW_IS_BLE_ENABLED_", true);
        boolean flag3 = bundle.getBoolean("_SYNC_FLOW_IS_CARE_ERROR_", false);
        boolean flag4 = bundle.getBoolean("_SYNC_FLOW_IS_CAREX_ERROR_", false);
        boolean flag5 = bundle.getBoolean("_SYNC_FLOW_IS_CAREONE_ERROR_", false);
        boolean flag6 = bundle.getBoolean("_SYNC_FLOW_IS_FIT_SCALE_ERROR_", false);
        boolean flag7 = bundle.getBoolean("_SYNC_FLOW_IS_INTERNET_ERROR_", false);
        boolean flag8 = bundle.getBoolean("_SYNC_FLOW_IS_SYNC_COMPLETE_", false);
        receiver.activity.logDebug((new StringBuilder("progress = ")).append(i).append(", isSyncing = ").append(flag).append(", isSyncTimeout = ").append(flag1).append(", isBleEnabled = ").append(flag2).append(", isCareError = ").append(flag3).append(", isCareXError = ").append(flag4).append(", isCareOneError = ").append(flag5).append(", isFitScaleError = ").append(flag6).append(", isInternetError = ").append(flag7).append(", isSyncComplete = ").append(flag8).toString());
        // Each report cancels the pending refreshTask. The 40-second watchdog therefore runs only
        // if no further report arrives in that time.
        receiver.activity.syncHandler.removeCallbacks(receiver.activity.refreshTask);
        if(!flag1 && flag)
        {
            receiver.activity.refreshableView.progressBar.setProgress(i);
            // Progress below 100 re-posts the watchdog and stops here. Progress above 100 only
            // sets the bar.
            if(i < 100)
            {
                receiver.activity.syncHandler.postDelayed(receiver.activity.refreshTask, 40000L);
                return;
            }
            if(i == 100)
            {
                int j = 0;
                receiver.activity.refreshDashboardView();
                if(flag2)
                {
                    // k counts the device groups that failed. One failure gets a specific message:
                    // scale if the scale flag is set, care otherwise. Care and scale errors
                    // together give k = 2 and the generic message.
                    if(flag3 || flag4 || flag5 || flag6)
                    {
                        int k = 0;
                        if(flag3)
                        {
                            k = 1;
                        }
                        if(flag4)
                        {
                            k++;
                        }
                        if(flag5)
                        {
                            k++;
                        }
                        if(flag6)
                        {
                            k++;
                        }
                        ((LinearLayout)receiver.activity.findViewById(R.id.llErrorBar)).setVisibility(View.VISIBLE);
                        if(k == 1)
                        {
                            if(flag6)
                            {
                                ((TextView)receiver.activity.findViewById(R.id.tv_checkDeviceTitle)).setText(R.string.string_plz_check_scale_device_status);
                            } else
                            {
                                ((TextView)receiver.activity.findViewById(R.id.tv_checkDeviceTitle)).setText(R.string.string_plz_check_care_device_status);
                            }
                        } else
                        {
                            ((TextView)receiver.activity.findViewById(R.id.tv_checkDeviceTitle)).setText(R.string.string_plz_check_device_status);
                        }
                    }
                    // An internet error calls onDataChanged after the device error bar is updated.
                    if(flag7)
                    {
                        receiver.activity.onDataChanged();
                    }
                    // set when a scale device is bound
                    int k = 0;
                    // j is set by any CARE, CAREX or CAREONE device of the current member, and obj
                    // keeps the first such device in iteration order. Scale100 or Fit_Plus devices
                    // set k.
                    Object obj = null;
                    Iterator<DeviceInfoEntry> iterator = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId()).iterator();
                    while(iterator.hasNext()) 
                    {
                        DeviceInfoEntry deviceinfoentry = iterator.next();
                        if(deviceinfoentry.productLine.equals("MelriDor_CARE"))
                        {
                            j = 1;
                            if(obj == null)
                            {
                                obj = deviceinfoentry;
                            }
                            continue;
                        }
                        if(deviceinfoentry.productLine.equals("MelriDor_CAREX"))
                        {
                            j = 1;
                            if(obj == null)
                            {
                                obj = deviceinfoentry;
                            }
                            continue;
                        }
                        if(deviceinfoentry.productLine.equals("MelriDor_CAREONE"))
                        {
                            j = 1;
                            if(obj == null)
                            {
                                obj = deviceinfoentry;
                            }
                            continue;
                        }
                        if(deviceinfoentry.deviceType == DeviceType.Scale100 || deviceinfoentry.deviceType == DeviceType.Fit_Plus)
                        {
                            k = 1;
                        }
                    }
                    // Reminders and the firmware check run only when the report marks the sync
                    // complete.
                    if(flag8)
                    {
                        if(k != 0)
                        {
                            // The weight reminder is shown before the weekly stats load and before
                            // the sleep and step reminders.
                            receiver.activity.showReminder(ReminderNotifier.takeWeightDialogText());
                        }
                        if(j != 0)
                        {
                            receiver.activity.loadWeeklyStats();
                            receiver.activity.showReminder(ReminderNotifier.takeSleepDialogText());
                            receiver.activity.showReminder(ReminderNotifier.takeStepDialogText());
                            String s = "";
                            try
                            {
                                // The version comes from the "firmwareVersion" key of the device's
                                // JSON details. Bad JSON or a missing key throws JSONException and
                                // ends the report without a firmware check.
                                s = (new JSONObject(((DeviceInfoEntry) (obj)).details)).getString("firmwareVersion");
                            }
                            catch(JSONException jsonexception)
                            {
                                jsonexception.printStackTrace();
                                return;
                            }
                            String s1 = "";
                            if(s == null || s.equalsIgnoreCase(""))
                            {
                                return;
                            }
                            // Each product line sets its own minimum version string and records
                            // the line in the activity's deviceType.
                            if(((DeviceInfoEntry) (obj)).productLine.equals("MelriDor_CARE"))
                            {
                                s1 = "2.01.03";
                                receiver.activity.deviceType = "MelriDor_CARE";
                            } else
                            if(((DeviceInfoEntry) (obj)).productLine.equals("MelriDor_CAREX"))
                            {
                                s1 = "2.01.03";
                                receiver.activity.deviceType = "MelriDor_CAREX";
                            } else
                            if(((DeviceInfoEntry) (obj)).productLine.equals("MelriDor_CAREONE"))
                            {
                                s1 = "1";
                                receiver.activity.deviceType = "MelriDor_CAREONE";
                            }
                            // String.compareTo compares character by character, so "2.01.02"
                            // against "2.01.03" is negative and opens the firmware update dialog.
                            if(s.compareTo(s1) < 0)
                            {
                                receiver.activity.showFirmwareUpdateDialog();
                                return;
                            }
                        }
                    }
                    return;
                }
                Intent enableIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                // Bluetooth is off, so the system enable request starts with request code 8193,
                // and no reminders or error text are shown.
                receiver.activity.startActivityForResult(enableIntent, 8193);
                return;
            }
        } else
        {
            // Reached when the sync timed out or is not syncing; the view refreshes without
            // touching the progress bar.
            receiver.activity.refreshDashboardView();
        }
    }
}
