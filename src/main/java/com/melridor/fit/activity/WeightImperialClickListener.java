/*
 * Saves the weight before pregnancy, picked in whole pounds. The pound value is converted to the
 * metric unit that the profile stores. The label shows that stored value converted back to
 * imperial with the pound format string, so it reflects the profile and not the raw picker.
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

class WeightImperialClickListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    WeightImperialClickListener(final BasicUserDataActivity a, LinearLayout layout) {
        activity = a;
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int weightInteger = ((NumberPicker) layout
                .findViewById(R.id.np_weight_integer_imperial)).getValue();
        // Only the integer picker is read, so this weight has no tenths digit.
        activity.profile.setWeightBeforePregnant(FitUtils.convertUnit(weightInteger,
                BodyMetric.Weight, UnitSystem.Metric));
        ((TextView) activity.findViewById(R.id.tv_WeightBefore))
                .setText(String.format(activity
                                .getString(R.string.ui_layout_unit_lb_with_value),
                        FitUtils.convertUnit(activity.profile.getWeightBeforePregnant(),
                                BodyMetric.Weight, UnitSystem.Imperial)));

    }
}
