/*
 * Dialog button that starts the activity's firmware update with a null view and then dismisses the
 * dialog.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CareXUpdateFirmwareClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    CareXUpdateFirmwareClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    	activity.onUpdateFirmware(null);
		dialog.dismiss();
    }
}
