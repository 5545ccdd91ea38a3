/*
 * Ends the self-restart scan and starts a new connect with the old GATT closed.
 */
package com.melridor.fit.api.ble;

class SelfRestartStopScanRunnable implements Runnable {
    public void run() {
        BleController.log(true, "mSelfRestartProcressTimerStopScanRunnable is executed");
        BleController.bluetoothAdapter.stopLeScan(BleController.leScanListener);
        BleController.connect2(true);
    }
}
