/*
 * Runnable with an empty run body, posted by DashboardLeScanCallback for each scan result.
 */
package com.melridor.fit.activity;

class EmptyScanRunnable implements Runnable {
    final DashboardLeScanCallback owner;

    EmptyScanRunnable(DashboardLeScanCallback base) {
        this.owner = base;
    }

    @Override
	public void run() { }
}
