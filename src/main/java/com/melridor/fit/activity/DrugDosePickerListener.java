/*
 * Saves the dose usage chosen in a number picker and shows its label.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class DrugDosePickerListener
    implements android.content.DialogInterface.OnClickListener
{
    private final NumberPicker picker;
	final DrugSettingActivity activity;

    DrugDosePickerListener(DrugSettingActivity drugsettingactivity, NumberPicker numberpicker)
    {
        activity = drugsettingactivity;
        picker = numberpicker;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // The picker value is stored as a string and also used as an index into doseUsages, so the
        // picker's range must stay inside that array.
        i = picker.getValue();
        DrugSettingActivity.drugSetting.setUsage(Integer.toString(i));
        activity.doseUsageView.setText(activity.doseUsages[i]);
        dialoginterface.dismiss();
    }
}
