/*
 * Dialog button handler that does nothing, so the dialog's own close on a button press is the only
 * effect.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DeviceDetailCancelClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    DeviceDetailCancelClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
