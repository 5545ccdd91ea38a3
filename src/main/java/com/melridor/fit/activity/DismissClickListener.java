/*
 * Dialog button handler that only closes the dialog and leaves the profile and the screen
 * unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;

    DismissClickListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
