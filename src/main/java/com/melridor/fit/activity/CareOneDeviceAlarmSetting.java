package com.melridor.fit.activity;

import android.content.IntentFilter;
import android.view.View;
import android.widget.LinearLayout;

import com.melridor.command2.AlarmFlags;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.api.ble.BleController;

import java.util.Date;

/**
 * Drives the CareOne alarm setup as a chain of acknowledged commands through BleController. It
 * sets the visible alarm count to 5 and hides the other alarm rows. It listens only for the
 * "Action_CareOne_DATA_Available_2" broadcast. It sends a time sync first, then alarms one at a
 * time. Every send cancels the pending timeoutRunnable on handler2 and reposts it for 3000 ms, so
 * at most one timeout is pending and it covers only the latest command.
 */
public class CareOneDeviceAlarmSetting extends CareTypeAlarmSettingBaseActivity
{

    @Override
    protected void initAlarmCount()
    {
        alarmCount = 5;
        // Hides the rows named alarm6 onward. For example, with maxAlarmCount 8 the loop runs for
        // i = 5, 6 and 7, which gives alarm6, alarm7 and alarm8.
        for(int i = alarmCount ; i < maxAlarmCount ; i++)
        {
            int resId = getResources().getIdentifier("alarm" + (i+1), "id", getPackageName());
            ((LinearLayout)findViewById(resId)).setVisibility(View.GONE);
        }
    }



    @Override
    protected IntentFilter createIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Action_CareOne_DATA_Available_2");

        return intentFilter;
    }

    @Override
    protected void onDataReceived()
    {
        // Handshake: the ack to the time sync (769) triggers alarm 1. Each alarm ack (770)
        // triggers the next one until alarmCount alarms are sent, then the progress dialog closes and
        // the screen closes. Each ack cancels the pending timeout.
        if (dataReady && "Action_CareOne_DATA_Available_2".equals(receivedIntent.getAction()))
        {
            // Defaults to -1 when the extra is missing, which falls through to the default case.
            int responseType2 = receivedIntent.getIntExtra("Receive_CareOne_Type", -1);

            switch (responseType2)
            {
                case 769:
                    handler2.removeCallbacks(timeoutRunnable);
                    // Resetting to 1 means a time-sync ack always restarts the alarm sequence from
                    // the first alarm.
                    syncIndex = 1;
                    sendAlarm();
                    break;
                case 770:
                    handler2.removeCallbacks(timeoutRunnable);
                    if (syncIndex < alarmCount)
                    {
                        syncIndex++;
                        sendAlarm();
                    }
                    else
                    {
                        settingsHelper.dismiss();
                        onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void startSync()
    {
        // Needs both pairing and connection. Otherwise the sync dialog is shown and dataReady is
        // left unchanged, so acks stay ignored.
        if (BleController.isPairingReady() &&
                BleController.isConnectionReady())
        {
            // Must be set before the time sync goes out, or onDataReceived would drop its ack.
            dataReady = true;

            settingsHelper.show(false);

            sendTimeSync();
        }
        else
        {
            showSyncDialog();
        }
    }

    @Override
    protected void sendTimeSync()
    {
        handler2.removeCallbacks(timeoutRunnable);
        byte[] timeCmd = SetupCommands.setClock(new Date());
        BleController.writeFuncCommand(timeCmd);
        handler2.postDelayed(timeoutRunnable, 3000);
    }

    @Override
    protected void sendAlarmData(int id, int enable, byte[] flag, int time, int snoozeMin)
    {

        handler2.removeCallbacks(timeoutRunnable);

        AlarmFlags alarmFlags = new AlarmFlags();

        // id goes to setHour and snoozeMin to setMode. time is split into whole hours (time/3600)
        // and leftover minutes (time%3600/60), passed to setMinute and setInterval. For example,
        // 27000 gives 7 and 30.
        alarmFlags.setHour(id);
        alarmFlags.setMinute(time/3600);
        alarmFlags.setInterval(time%3600/60);
        alarmFlags.setMode(snoozeMin);

        // Passes enable first, then flag[1] through flag[6], then flag[0] last. A flag counts as
        // set only when its byte is exactly 1.
        alarmFlags.packFlags((enable == 1) ? true : false, (flag[1] == (byte) 1), (flag[2] == (byte) 1), (flag[3] == (byte) 1),
                (flag[4] == (byte) 1), (flag[5] == (byte) 1), (flag[6] == (byte) 1), (flag[0] == (byte) 1));

        byte[] alarmCmd = SetupCommands.setUserProfile(alarmFlags);
        BleController.writeFuncCommand(alarmCmd);
        handler2.postDelayed(timeoutRunnable, 3000);

    }
}
