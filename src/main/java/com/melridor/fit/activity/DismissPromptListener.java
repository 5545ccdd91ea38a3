/*
 * On a dialog button tap, dismisses that dialog; no dashboard field or method is read or changed
 * here.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissPromptListener implements DialogInterface.OnClickListener {
    final DashboardActivity activity;

    DismissPromptListener(DashboardActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
