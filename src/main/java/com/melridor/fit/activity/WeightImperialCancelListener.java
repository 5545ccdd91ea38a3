/*
 * Closes the imperial weight dialog on cancel without changing any profile value.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class WeightImperialCancelListener implements DialogInterface.OnCancelListener {
    final BasicUserDataActivity activity;

    WeightImperialCancelListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();

    }
}
