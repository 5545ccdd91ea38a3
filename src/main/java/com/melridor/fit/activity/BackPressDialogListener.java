/*
 * Makes a settings dialog's button act like the Back key by forwarding the click to the activity's
 * onBackPressed.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class BackPressDialogListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    BackPressDialogListener(SettingActivity activity) {
        this.activity = activity;
    }

    /**
     * The button index i is not checked, so any button this listener is attached to has the same
     * effect.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.onBackPressed();
    }
}
