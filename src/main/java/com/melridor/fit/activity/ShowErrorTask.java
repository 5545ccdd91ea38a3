/*
 * StrongestDeviceTask posts this on the UI thread when no usable device was found; it shows the
 * activity's reboot dialog.
 */
package com.melridor.fit.activity;

class ShowErrorTask implements Runnable {

    final StrongestDeviceTask task;

    ShowErrorTask(StrongestDeviceTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.showRebootDialog();
    }
}
