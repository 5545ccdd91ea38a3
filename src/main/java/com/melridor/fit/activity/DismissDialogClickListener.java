/*
 * Dialog button handler that only closes the dialog it belongs to when clicked, leaving
 * BpmDeviceDetailActivity and its data unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final BpmDeviceDetailActivity activity;

    DismissDialogClickListener(BpmDeviceDetailActivity paramBpmDeviceDetailActivity)
    {
        this.activity = paramBpmDeviceDetailActivity;
    }

    public void onClick(DialogInterface paramDialogInterface, int paramInt)
    {
      paramDialogInterface.dismiss();
    }
}
