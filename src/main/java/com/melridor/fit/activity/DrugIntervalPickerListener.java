/*
 * Sets the unit index shared by the prescription quantity and the dosage. Both fields are stored
 * as comma-separated strings whose second part is the unit.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.NumberPicker;

class DrugIntervalPickerListener
    implements android.content.DialogInterface.OnClickListener
{
    private final NumberPicker picker;
	final DrugSettingActivity activity;

    DrugIntervalPickerListener(DrugSettingActivity drugsettingactivity, NumberPicker numberpicker)
    {
        activity = drugsettingactivity;
        picker = numberpicker;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        int j = picker.getValue();
        // Each field needs at least two comma parts; fewer cause an
        // ArrayIndexOutOfBoundsException.
        String as[] = DrugSettingActivity.drugSetting.getPrescriptionQuantity().split(",");
        String as1[] = DrugSettingActivity.drugSetting.getDosage().split(",");
        as[1] = Integer.toString(j);
        as1[1] = Integer.toString(j);
        // Only the first two parts are written back, so "2,0" with unit 3 becomes "2,3" and any
        // third part is dropped.
        DrugSettingActivity.drugSetting.setPrescriptionQuantity((new StringBuilder(String.valueOf(as[0]))).append(",").append(as[1]).toString());
        DrugSettingActivity.drugSetting.setDosage((new StringBuilder(String.valueOf(as1[0]))).append(",").append(as1[1]).toString());
        // Both unit labels show dosageUnits[j], so the picker's range must fit that array.
        activity.pickupQuantityUnitView.setText(activity.dosageUnits[j]);
        activity.dosageUnitView.setText(activity.dosageUnits[j]);
        dialoginterface.dismiss();
    }
}
