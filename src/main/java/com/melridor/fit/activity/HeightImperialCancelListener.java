/*
 * Closes the imperial height dialog on cancel and leaves the stored height as it was.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class HeightImperialCancelListener implements DialogInterface.OnCancelListener {
    final BasicUserDataActivity activity;

    HeightImperialCancelListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();

    }
}
