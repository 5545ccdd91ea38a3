/*
 * Sets the listener's receiverRegistered flag, then registers its careReceiver for Bluetooth
 * adapter STATE_CHANGED broadcasts through the listener's own registerReceiver.
 */
package com.melridor.fit.service;

import android.content.IntentFilter;

class BluetoothRegisterRunnable implements Runnable {
    final NotificationListener listener;

    BluetoothRegisterRunnable(NotificationListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.receiverRegistered = true;
        IntentFilter filter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        listener.registerReceiver(listener.careReceiver, filter);
    }
}
