/*
 * Dialog button handler that closes the drug setting screen, whichever button index it gets.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class ExitConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    final DrugSettingActivity activity;

    ExitConfirmListener(DrugSettingActivity drugsettingactivity)
    {
        activity = drugsettingactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The progress dialog is dismissed before the activity finishes.
        activity.settingsHelper.dismiss();
        activity.finish();
    }
}
