/*
 * Closes the weight dialog on cancel; the profile weight stays unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class WeightCancelListener implements DialogInterface.OnCancelListener {
    final BasicUserDataActivity activity;

    WeightCancelListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
