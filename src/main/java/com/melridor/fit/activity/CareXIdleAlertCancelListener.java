/*
 * Dialog button handler for the idle-alert screen: dismisses the screen's settings helper, then
 * leaves the screen as if Back were pressed.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CareXIdleAlertCancelListener implements DialogInterface.OnClickListener {
    final CareXDeviceIdleAlertSetting setting;

    CareXIdleAlertCancelListener(CareXDeviceIdleAlertSetting setting) {
        this.setting = setting;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.setting.settingsHelper.dismiss();
        this.setting.onBackPressed();
    }
}
