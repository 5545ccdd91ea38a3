/*
 * Button listener for AddWhichDeviceActivity's dialogs; whichever button is pressed, the dialog
 * that reported it is dismissed.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class AddWhichDeviceDismissClickListener implements DialogInterface.OnClickListener {

    final AddWhichDeviceActivity activity;

    /**
     * Keeps the owning activity it was built with.
     */
    AddWhichDeviceDismissClickListener(AddWhichDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Closes the dialog on click and does nothing else.
        dialog.dismiss();
    }
}
