/*
 * Saves a height picked in feet and inches. The total in inches is converted to the metric value
 * stored in the profile. That value is then converted back and rounded to whole inches for the
 * label, so the label shows what the profile now holds.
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

class HeightImperialClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    HeightImperialClickListener(final BasicUserDataActivity a, LinearLayout layout) {
        activity = a;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int heightFt = ((NumberPicker) layout.findViewById(R.id.np_height_ft_imperial))
                .getValue();
        int heightInch = ((NumberPicker) layout.findViewById(R.id.np_height_inch_imperial))
                .getValue();
        // Feet times 12 plus inches gives the total in inches: 5 ft 7 in is 5*12+7 = 67, which
        // convertUnit turns into the metric height.
        activity.profile.setHeight(FitUtils.convertUnit(heightFt * 12 + heightInch,
                BodyMetric.Height, UnitSystem.Metric));
        // The result is rounded to whole inches before it is split: 67 becomes 67/12 = 5 feet and
        // 67%12 = 7 inches in the label.
        float totalInchh = Math.round(FitUtils.convertUnit(activity.profile.getHeight(),
                BodyMetric.Height, UnitSystem.Imperial));
        ((TextView) activity.findViewById(R.id.tv_Height))
                .setText(String.format(activity
                                .getString(R.string.ui_layout_unit_ft_inch_with_value),
                        (int) totalInchh / 12, (int) totalInchh % 12));
    }
}
