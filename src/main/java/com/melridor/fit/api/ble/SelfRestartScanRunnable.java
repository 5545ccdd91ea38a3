/*
 * Starts an LE scan with leScanListener and schedules SelfRestartStopScanRunnable to end it 10 s
 * later.
 */
package com.melridor.fit.api.ble;

class SelfRestartScanRunnable implements Runnable {
    public void run() {
        BleController.log(true, "mSelfRestartProcressTimerWhenBTisDisableRunnable is executed");
        BleController.bluetoothAdapter.startLeScan(BleController.leScanListener);
        BleController.selfRestartHandler.postDelayed(BleController.selfRestartStopScanRunnable, 10000);
    }
}
