/*
 * Saves the dose frequency chosen in a number picker as its index string. It then shows the
 * matching label and refreshes the dose time count and the return date.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class DrugPickerConfirmListener
    implements android.content.DialogInterface.OnClickListener
{
    private final NumberPicker picker;
	final DrugSettingActivity activity;

    DrugPickerConfirmListener(DrugSettingActivity drugsettingactivity, NumberPicker numberpicker)
    {
        activity = drugsettingactivity;
        picker = numberpicker;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        i = picker.getValue();
        DrugSettingActivity.drugSetting.setFrequency(Integer.toString(i));
        activity.frequencyView.setText(activity.frequencies[i]);
        // Both updates run after setFrequency, with the same index i that picked frequencies[i].
        activity.updateDoseTimeCount(i);
        activity.updateReturnDate();
        dialoginterface.dismiss();
    }
}
