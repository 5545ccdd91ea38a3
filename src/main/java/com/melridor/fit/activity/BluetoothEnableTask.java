/*
 * Turns the Bluetooth adapter on, then after 5 seconds posts BluetoothReadyTask on the same
 * handler17 to end the reset.
 */
package com.melridor.fit.activity;

class BluetoothEnableTask implements Runnable {

    final BluetoothResetListener listener;

    BluetoothEnableTask(BluetoothResetListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.bluetoothAdapter.enable();
        listener.activity.handler17.postDelayed(new BluetoothReadyTask(this), 5000);
    }
}
