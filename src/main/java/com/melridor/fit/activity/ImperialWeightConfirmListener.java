/*
 * Confirms the imperial weight dialog. It reads the pound value from the integer picker, passes it
 * through FitUtils.convertUnit toward UnitSystem.Metric, and stores the result as the profile
 * weight. It then fills the weight label by converting the stored value back toward
 * UnitSystem.Imperial. Because of this round trip, the label shows what convertUnit makes of the
 * stored value, not the raw picker number.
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

class ImperialWeightConfirmListener implements DialogInterface.OnClickListener {
    final BasicUserDataActivity activity;
    private final LinearLayout layout;

    ImperialWeightConfirmListener(BasicUserDataActivity activity, LinearLayout linearLayout) {
        this.activity = activity;
        this.layout = linearLayout;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the integer picker np_weight_integer_imperial is read, so this dialog supplies
        // whole pounds only.
        int value = ((NumberPicker) this.layout.findViewById(R.id.np_weight_integer_imperial)).getValue();
        this.activity.profile.setWeight(FitUtils.convertUnit(value, BodyMetric.Weight, UnitSystem.Metric));
        ((TextView) this.activity.findViewById(R.id.tv_Weight)).setText(String.format(this.activity.getString(R.string.ui_layout_unit_lb_with_value), new Object[]{Float.valueOf(FitUtils.convertUnit(this.activity.profile.getWeight(), BodyMetric.Weight, UnitSystem.Imperial))}));
    }
}
