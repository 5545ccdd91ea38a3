/*
 * Saves a metric height built from two pickers, a whole part and a tenths digit. The height label
 * then shows it through the centimetre format string.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;

class HeightMetricClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    HeightMetricClickListener(final BasicUserDataActivity a, LinearLayout layout) {
        activity = a;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int heightInteger = ((NumberPicker) layout
                .findViewById(R.id.np_height_integer_metric)).getValue();
        int heightDecimalPlace = ((NumberPicker) layout
                .findViewById(R.id.np_height_decimal_place_metric)).getValue();
        // The float cast keeps the tenths: 172 and 5 give 172 + 5/10f = 172.5, while integer
        // division would give 172.
        activity.profile.setHeight(heightInteger
                + ((float) heightDecimalPlace / 10));
        ((TextView) activity.findViewById(R.id.tv_Height))
                .setText(String.format(
                        activity.getString(R.string.ui_layout_unit_cm_with_value),
                        activity.profile.getHeight()));
    }
}
