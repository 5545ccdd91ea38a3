/*
 * Cancels the idle-alert screen's pending save task, then asks the user to sync with the need-sync
 * dialog.
 */
package com.melridor.fit.activity;

class IdleAlertRefreshRunnable implements Runnable {
    final CareXDeviceIdleAlertSetting setting;

    IdleAlertRefreshRunnable(CareXDeviceIdleAlertSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void run()
    {
        this.setting.handler.removeCallbacks(this.setting.saveRunnable);
        this.setting.showNeedSyncDialog();
    }
}
