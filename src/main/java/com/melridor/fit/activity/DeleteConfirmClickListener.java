/*
 * Confirms deletion of the member shown on the user data screen. The profile is passed to the data
 * manager with the delete action, then the screen goes back and the dialog closes.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.EditAction;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;

    DeleteConfirmClickListener(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncFlow.dataManager.updateMember(activity.profile,
                EditAction.delete);
        activity.onBackPressed();
        dialog.dismiss();
    }
}
