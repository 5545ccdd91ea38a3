/*
 * Runs 5 s after the adapter is enabled in the restart cycle: it starts an LE scan with the
 * manager's callback and schedules StopScanRunnable to end it 10 s later.
 */
package com.melridor.fit.ble;

class RestartDisableRunnable implements Runnable {
    final  BleManager manager;

    RestartDisableRunnable(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.log(true, "mSelfRestartProcressTimerWhenBTisDisableRunnable is executed");
        this.manager.bluetoothAdapter.startLeScan(this.manager.scanCallback);
        this.manager.restartHandler.postDelayed(this.manager.stopScanRunnable, 10000);
    }
}
