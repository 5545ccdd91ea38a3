package com.melridor.fitplus;

/**
 * Asks the manager for one read of the scale characteristic. It does nothing while no
 * characteristic or connection exists.
 */
class ReadCharacteristicTask implements Runnable {
    final bleFitPlusActivity activity;

    ReadCharacteristicTask(bleFitPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.bleManager.readData();
    }
}
