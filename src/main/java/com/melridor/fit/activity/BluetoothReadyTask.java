/*
 * Final step of the Bluetooth reset chain: dismisses the activity's settingsHelper once the
 * adapter has had time to come up.
 */
package com.melridor.fit.activity;

class BluetoothReadyTask implements Runnable {

    final BluetoothEnableTask task;

    BluetoothReadyTask(BluetoothEnableTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.listener.activity.settingsHelper.dismiss();
    }
}
