/*
 * Closes the metric height dialog on cancel and leaves the profile's stored height unchanged.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class HeightMetricCancelListener implements DialogInterface.OnCancelListener {
    final BasicUserDataActivity activity;

    HeightMetricCancelListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();

    }
}
