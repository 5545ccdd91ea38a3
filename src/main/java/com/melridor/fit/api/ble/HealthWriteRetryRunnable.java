/*
 * Retries the pending health command up to five times, then resets the count without writing.
 */
package com.melridor.fit.api.ble;

class HealthWriteRetryRunnable implements Runnable {
    public void run() {
        BleController.healthRetryHandler.removeCallbacks(BleController.healthRetryRunnable);
        if (BleController.healthWriteRetryCount < 5) {
            BleController.healthWriteRetryCount++;
            BleController.writeHealthCommand(BleController.pendingHealthCommand);
        } else {
            BleController.healthWriteRetryCount = 0;
        }
    }
}
