/*
 * Applies the imperial weight picked in the dialog. It reads the whole-pound value, stores it on
 * the draft record converted to metric and shows the pounds again in the weight label. Then it
 * recomputes BMI from the metric weight.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.UnitSystem;

class WeightUnitClickListener implements DialogInterface.OnClickListener {
	final AddWeightActivity activity;
	private final LinearLayout layout;
	
	WeightUnitClickListener(final AddWeightActivity theActivity, LinearLayout theLayout) {
		activity = theActivity;
		layout = theLayout;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		int value = 0;

		NumberPicker npInteger = (NumberPicker) layout.findViewById(R.id.np_weight_integer_imperial);
		// Only the integer picker is read here, so the stored weight comes from whole pounds.
		value = npInteger.getValue();

		// The record holds the metric value, while the picker value is imperial.
		activity.draftRecord.setWeight(FitUtils.convertUnit(value, BodyMetric.Weight, UnitSystem.Metric));
		String.valueOf(activity.draftRecord.getWeight());

		// The label converts back from the stored metric weight and truncates with the int cast,
		// instead of reusing the picked number.
		String newLbText = String.valueOf((int) FitUtils.convertUnit(activity.draftRecord.getWeight(), BodyMetric.Weight,
				UnitSystem.Imperial));
		String newText = newLbText + " " + activity.getString(R.string.string_unit_imperial_weight) + " - ";
		TextView tv = (TextView) activity.findViewById(R.id.tv_add_weight);
		tv.setText(newText);

		// BMI is given the metric weight from the record.
		activity.updateBmi(activity.draftRecord.getWeight());
	}
	
}
