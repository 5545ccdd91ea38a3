/*
 * Runs 3 s after toggleAdapter() disables the adapter: it turns the adapter back on and schedules
 * RestartDisableRunnable 5 s later to begin the scan step.
 */
package com.melridor.fit.ble;

class RestartEnableRunnable implements Runnable {
    final BleManager manager;

    RestartEnableRunnable(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        this.manager.log(true, "mSelfRestartProcressTimerWhenBTisEnableRunnable is executed");
        this.manager.bluetoothAdapter.enable();
        this.manager.restartHandler.postDelayed(this.manager.restartDisableRunnable, 5000);
    }
}
