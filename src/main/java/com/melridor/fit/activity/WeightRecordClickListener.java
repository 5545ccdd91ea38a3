package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;

import com.melridor.fit.R;
import com.melridor.fit.model.WeightRecord;

/**
 * Opens the weight-record editor for a chart entry, passing the WeightRecord held in the given
 * view's tag.
 */
class WeightRecordClickListener
  implements View.OnClickListener
{
  final ScalesTrendChart chart;
  private final View view;

  WeightRecordClickListener(ScalesTrendChart paramScalesTrendChart, View paramView)
  {
    this.chart = paramScalesTrendChart;
    this.view = paramView;
  }

  public void onClick(View paramView)
  {
    // The view's tag must hold a WeightRecord, or the cast throws. The extra key is the string
    // looked up through the _KEY_WEIGHT_REC_DATA_ id.
    this.chart.startActivity(new Intent().setClass(this.chart, EditWeightActivity.class).putExtra(this.chart.getString(R.id._KEY_WEIGHT_REC_DATA_), (WeightRecord)this.view.getTag()).addFlags(536870912));
  }
}
