/*
 * Saves the weight before pregnancy from the metric pickers, a whole part plus a tenths digit. It
 * is shown with the kilogram format. Unlike the current-weight handler, this one writes
 * weightBeforePregnant and the tv_WeightBefore label.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;

class WeightMetricClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    WeightMetricClickListener(final BasicUserDataActivity a, LinearLayout layout) {
        activity = a;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int weightInteger = ((NumberPicker) layout
                .findViewById(R.id.np_weight_integer_metric)).getValue();
        int weightDecimalPlace = ((NumberPicker) layout
                .findViewById(R.id.np_weight_decimal_place_metric)).getValue();
        // 58 and 7 give 58 + 7/10f = 58.7; the float cast keeps the tenth.
        activity.profile.setWeightBeforePregnant(weightInteger + ((float) weightDecimalPlace / 10));
        ((TextView) activity.findViewById(R.id.tv_WeightBefore))
                .setText(String.format(activity
                                .getString(R.string.ui_layout_unit_kg_with_value),
                        activity.profile.getWeightBeforePregnant()));
    }
}
