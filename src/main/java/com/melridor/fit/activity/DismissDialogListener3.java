/*
 * Dialog button handler that dismisses its dialog whichever button index it gets and changes
 * nothing in the activity.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class DismissDialogListener3
    implements android.content.DialogInterface.OnClickListener
{
    final DrugSettingActivity activity;

    DismissDialogListener3(DrugSettingActivity drugsettingactivity)
    {
        activity = drugsettingactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
