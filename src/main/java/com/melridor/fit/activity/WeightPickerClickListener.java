/*
 * Applies the weight chosen in a two-part number picker dialog to AddWeightActivity: the whole and
 * tenth parts are combined into the draft record's weight, shown in the tv_add_weight label, and
 * passed to updateBmi.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;

class WeightPickerClickListener implements DialogInterface.OnClickListener {

	final AddWeightActivity activity;
	private final LinearLayout pickerLayout;

	WeightPickerClickListener(AddWeightActivity paramAddWeightActivity, LinearLayout paramLinearLayout)
	{
		this.activity = paramAddWeightActivity;
		this.pickerLayout = paramLinearLayout;
	}

	public void onClick(DialogInterface dialogInterface, int paramInt)
	{
		NumberPicker integerPicker = (NumberPicker)this.pickerLayout.findViewById(R.id.np_weight_integer_metric);
		int i = integerPicker.getValue();
		NumberPicker decimalPicker = (NumberPicker)this.pickerLayout.findViewById(R.id.np_weight_decimal_place_metric);
		int j = decimalPicker.getValue();
		// Dividing by 10.0F keeps the tenth as a fraction; pickers at 72 and 5 give 72.5, where
		// integer division would drop it to 72.
		activity.draftRecord.setWeight(i + j / 10.0F);
		String  weightText = String.valueOf(activity.draftRecord.getWeight());

		// The label joins the weight, the metric unit text and a trailing " - ", for example "72.5
		// kg - " when the unit string is kg.
		String  label = weightText + " " + activity.getString(R.string.string_unit_metric_weight) + " - ";

		((TextView)this.activity.findViewById(R.id.tv_add_weight)).setText(label);
		// The weight is read back from draftRecord, so the BMI uses the value actually stored.
		this.activity.updateBmi(activity.draftRecord.getWeight());
	}
}
