package com.melridor.fit.activity;

import android.content.DialogInterface;

class StopScanClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    StopScanClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
		// Closes the progress dialog first, then the dialog this button belongs to.
		activity.settingsHelper.dismiss();
		dialog.dismiss();
    }
}
