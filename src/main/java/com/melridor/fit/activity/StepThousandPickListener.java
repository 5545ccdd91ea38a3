/*
 * Sets the daily step goal from a thousands picker, writes it into the step-count field and saves
 * it at once. The dialog closes afterwards.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;

class StepThousandPickListener
  implements DialogInterface.OnClickListener
{
  final SetStepCount activity;
  private final View view;

  StepThousandPickListener(SetStepCount paramSetStepCount, View paramView)
  {
    this.activity = paramSetStepCount;
    this.view = paramView;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    String str = String.valueOf(((NumberPicker)this.view.findViewById(R.id.np_Step_thousand)).getValue());
    ((TextView)this.activity.findViewById(R.id.ed_stepcount)).setText(str + "000");
    // saveSteps runs after the text is set, so whatever it reads from the field already holds the
    // new value.
    this.activity.saveSteps();
    paramDialogInterface.dismiss();
  }
}
