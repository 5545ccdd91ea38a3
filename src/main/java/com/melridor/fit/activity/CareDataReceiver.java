/*
 * Moves the medication alarm sync forward as care-device replies arrive, but only while the
 * activity's syncing flag is set. Each handled reply first cancels the pending syncTimeoutTask on
 * handler20. A new timeout is posted only after the final command is sent.
 */
package com.melridor.fit.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.ble.CareProfile;
import com.melridor.command.PacketBuilder;

class CareDataReceiver extends BroadcastReceiver
{
    final DrugSettingActivity activity;

    CareDataReceiver(DrugSettingActivity drugsettingactivity)
    {
        super();
        activity = drugsettingactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(activity.syncing)
        {
            if("Action_Care_DATA_Available".equals(intent.getAction()))
            {
                // A missing "Receive_Care_Type" extra reads as -1, which matches no case, so the
                // broadcast is ignored.
                switch(intent.getIntExtra("Receive_Care_Type", -1))
                {
                case 19: // '\023'
                    activity.handler20.removeCallbacks(activity.syncTimeoutTask);
                    // Type 19 starts the alarm series at index 1.
                    activity.alarmIndex = 1;
                    activity.sendAlarmAtIndex();
                    return;

                case 18: // '\022'
                    activity.handler20.removeCallbacks(activity.syncTimeoutTask);
                    // Each type 18 reply sends the next alarm until alarmIndex reaches
                    // syncDelaySeconds. With syncDelaySeconds 3, indexes 2 and 3 are sent. The
                    // reply that finds index 3 sends the closing packet instead.
                    if(activity.alarmIndex < activity.syncDelaySeconds)
                    {
                        activity.alarmIndex = activity.alarmIndex + 1;
                        activity.sendAlarmAtIndex();
                    } else
                    {
                        CareProfile.profile.sendCommand(PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId()));
                        // The timeout is posted again so that a missing final reply still ends the
                        // sync after 3 seconds.
                        activity.handler20.postDelayed(activity.syncTimeoutTask, 3000L);
                    }
                    return;

                case 33: // '!'
                    activity.handler20.removeCallbacks(activity.syncTimeoutTask);
                    // Type 33 dismisses the progress dialog and then closes the screen.
                    activity.settingsHelper.dismiss();
                    activity.finish();
                    return;
                }
            }
        }
    }
}
