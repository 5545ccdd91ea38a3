/*
 * Ends the restart cycle: it stops the LE scan started 10 s earlier and calls connect(true), which
 * closes any existing GATT before reconnecting.
 */
package com.melridor.fit.ble;

class StopScanRunnable implements Runnable {
    final  BleManager manager;

    StopScanRunnable(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.log(true, "mSelfRestartProcressTimerStopScanRunnable is executed");
        this.manager.bluetoothAdapter.stopLeScan(this.manager.scanCallback);
        this.manager.connect(true);
    }
}
