/*
 * Saves the current weight from the metric pickers, a whole part plus a tenths digit, into the
 * profile. The weight label then shows it through the kilogram format string.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;

class WeightClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    WeightClickListener(final BasicUserDataActivity a, LinearLayout layout) {
        activity = a;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int weightInteger = ((NumberPicker) layout
                .findViewById(R.id.np_weight_integer_metric)).getValue();
        int weightDecimalPlace = ((NumberPicker) layout
                .findViewById(R.id.np_weight_decimal_place_metric)).getValue();
        // 65 and 3 give 65 + 3/10f = 65.3; the float cast keeps the tenth.
        activity.profile
                .setWeight(weightInteger + ((float) weightDecimalPlace / 10));
        ((TextView) activity.findViewById(R.id.tv_Weight)).setText(String
                .format(activity
                        .getString(R.string.ui_layout_unit_kg_with_value),
                        activity.profile.getWeight()));
    }
}
