/*
 * Cancel listener whose only action is to dismiss the dialog that was cancelled.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final BasicUserDataActivity activity;

    DialogCancelListener(BasicUserDataActivity activity) {
        this.activity = activity;
    }

    public void onCancel(DialogInterface dialogInterface) {
        // Dismissal uses the DialogInterface passed in, so the listener works with whichever
        // dialog it is set on.
        dialogInterface.dismiss();
    }
}
