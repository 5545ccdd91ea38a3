/*
 * Retries the pending function command up to five times; the next run after that only resets the
 * count.
 */
package com.melridor.fit.api.ble;

class FuncWriteRetryRunnable implements Runnable {
    public void run() {
        BleController.funcRetryHandler.removeCallbacks(BleController.funcRetryRunnable);
        if (BleController.funcWriteRetryCount < 5) {
            BleController.funcWriteRetryCount++;
            BleController.writeFuncCommand(BleController.pendingFuncCommand);
        } else {
            BleController.funcWriteRetryCount = 0;
        }
    }
}
