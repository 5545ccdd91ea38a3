/*
 * Dialog button handler that only dismisses the dialog; the activity it holds is not used.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class CareXDismissDialogClickListener implements DialogInterface.OnClickListener {
    final CareXDeviceDetailActivity activity;

    CareXDismissDialogClickListener(CareXDeviceDetailActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
		dialog.dismiss();
    }
}
