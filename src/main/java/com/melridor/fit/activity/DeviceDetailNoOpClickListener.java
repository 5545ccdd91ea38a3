/*
 * Empty dialog button handler; pressing the button only lets the dialog close as it normally does.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DeviceDetailNoOpClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    DeviceDetailNoOpClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
