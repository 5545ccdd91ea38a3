package com.melridor.fit.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Follows the Bluetooth adapter state for NotificationListener: the bands are connected again
 * when the adapter comes on, and their links are dropped when it stays off.
 */
class BackgroundService extends BroadcastReceiver
{
    final NotificationListener listener;
    private final Handler handler = new Handler();
    private final Runnable startTask = new StartServicesRunnable(this);
    private final Runnable stopTask = new StopServicesRunnable(this);
    /**
     * The links are dropped this long after the adapter goes off: the app's own restart switches it on again 3 s after
     * its switch-off (BleManager.toggleAdapter, BleController.restartBluetooth), and that ON, which removes the stop,
     * links the bands again. A stop run at once would cancel that pending switch-on.
     */
    private static final long STOP_DELAY_MS = 10000;

    BackgroundService(NotificationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            case BluetoothAdapter.STATE_ON:
                handler.removeCallbacks(stopTask);
                handler.post(startTask);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
            case BluetoothAdapter.STATE_OFF:
                handler.removeCallbacks(startTask);
                handler.postDelayed(stopTask, STOP_DELAY_MS);
                break;
            default:
                break;
        }
    }
}
