/*
 * Reacts to a unit radio-button change by setting the global SyncFlow.unitSystem from whether the
 * metric button is checked. When the activity's own unitSystem differs, it re-shows the profile's
 * height, weight and pre-pregnancy weight and updates that field. Finally it saves the choice in
 * shared preferences.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.UnitSystem;

class UnitCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final BasicUserDataActivity activity;

    UnitCheckedListener(BasicUserDataActivity typedActivityDashboardMenu) {
        this.activity = typedActivityDashboardMenu;
    }

    /**
     * The outcome comes from the metric button's checked state, not from compoundButton or z, so
     * it is the same whichever button fires the event.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (((RadioButton) this.activity.findViewById(R.id.rb_UnitMetric)).isChecked()) {
            SyncFlow.unitSystem = UnitSystem.Metric;
            // showMeasurements runs while SyncFlow.unitSystem already holds the new unit but
            // activity.unitSystem still holds the old one.
            if (this.activity.unitSystem == UnitSystem.Imperial) {
                this.activity.showMeasurements(this.activity.profile.height, this.activity.profile.weight, this.activity.profile.weightBeforePregnant);
                this.activity.unitSystem = UnitSystem.Metric;
            }
        } else {
            SyncFlow.unitSystem = UnitSystem.Imperial;
            if (this.activity.unitSystem == UnitSystem.Metric) {
                this.activity.showMeasurements(this.activity.profile.height, this.activity.profile.weight, this.activity.profile.weightBeforePregnant);
                this.activity.unitSystem = UnitSystem.Imperial;
            }
        }
        // The unit is saved as the enum ordinal, so reordering UnitSystem's constants changes what
        // saved values mean. commit writes synchronously, even when nothing changed.
        SyncFlow.preferences.edit().putInt("_KEY_SETTING_UNIT_", SyncFlow.unitSystem.ordinal()).commit();
    }
}
