package com.melridor.fitplus;

import android.content.Intent;

/**
 * Ends a scan 1 s after it starts. It connects to the device with the highest RSSI, or forwards
 * ACTION_NOT_FOUND_DEVICES, which makes the activity scan again. Both lists are then cleared for
 * the next scan.
 */
class StopScanTask implements Runnable {
    final BleScaleManager manager;

    StopScanTask(BleScaleManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.bluetoothAdapter.stopLeScan(manager.scanCallback);
        manager.scanning = false;
        manager.scanHandler.removeCallbacks(manager.stopScanTask);
        if (manager.scannedRssi.size() >= 1) //connect to the scanned device with the strongest signal
        {
            // -150 is below any real RSSI, so the first entry always wins at first. Because the
            // test is strict, a tie keeps the earlier device. Example: [-70, -55, -80] selects
            // index 1.
            int temp = -150;
            int target = 0;
            for (int i = 0; i < manager.scannedRssi.size(); i++) {
                if (manager.scannedRssi.get(i) > temp) {
                    temp = manager.scannedRssi.get(i);
                    target = i;
                }
            }
            manager.connectDevice(manager.scannedAddresses.get(target));
        } else {
            manager.broadcaster.forwardBroadcast(manager.context, new Intent(
                    "ACTION_NOT_FOUND_DEVICES"));
        }
        manager.scannedAddresses.clear();
        manager.scannedRssi.clear();
    }
}
