/*
 * Delayed step of ResetDeviceClickListener: it reaches the activity through that listener and
 * calls settingsHelper.show(true).
 */
package com.melridor.fit.activity;

class ResetDeviceDelayedRunnable implements Runnable {
    final ResetDeviceClickListener parent;

    ResetDeviceDelayedRunnable(ResetDeviceClickListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void run()
    {
    	parent.activity.settingsHelper.show(true);
    }
}
