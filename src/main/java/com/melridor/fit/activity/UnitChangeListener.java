/*
 * Saves the unit system whenever a unit radio button changes. The choice is read from the metric
 * button rather than the callback's flag, so it works whichever button fires. The value is kept
 * both in SyncFlow.unitSystem and in preferences.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.UnitSystem;

class UnitChangeListener
  implements CompoundButton.OnCheckedChangeListener
{
  final SettingActivity activity;

  UnitChangeListener(SettingActivity paramSettingActivity)
  {
    this.activity = paramSettingActivity;
  }

  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    if (((RadioButton)this.activity.findViewById(R.id.rb_UnitMetric)).isChecked())
      SyncFlow.unitSystem = UnitSystem.Metric;
    else
      SyncFlow.unitSystem = UnitSystem.Imperial;
    // The enum's ordinal is what gets stored, so reordering UnitSystem would change what saved
    // values mean.
    SyncFlow.preferences.edit().putInt("_KEY_SETTING_UNIT_", SyncFlow.unitSystem.ordinal()).commit();
  }
}
