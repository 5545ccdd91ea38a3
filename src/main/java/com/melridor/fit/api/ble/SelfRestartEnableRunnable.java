/*
 * Second step of restartBluetooth after disabling: turns the adapter back on and schedules the
 * scan 5 s later.
 */
package com.melridor.fit.api.ble;

class SelfRestartEnableRunnable implements Runnable {
    public void run() {
        BleController.log(true, "mSelfRestartProcressTimerWhenBTisEnableRunnable is executed");
        BleController.bluetoothAdapter.enable();
        BleController.selfRestartHandler.postDelayed(BleController.selfRestartScanRunnable, 5000);
    }
}
