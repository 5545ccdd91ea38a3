/*
 * Enables the register button only while the consent box is checked. The button also swaps its
 * background between the normal drawable and the "_n" drawable.
 */
package com.melridor.fit.activity;

import android.widget.CompoundButton;

import com.melridor.fit.R;

class ConsentCheckListener
  implements CompoundButton.OnCheckedChangeListener
{
  final RegisterActivity activity;

  ConsentCheckListener(RegisterActivity paramRegisterActivity)
  {
    this.activity = paramRegisterActivity;
  }

  public void onCheckedChanged(CompoundButton paramCompoundButton, boolean paramBoolean)
  {
    // When unchecked, the button is made non-clickable as well as greyed, so taps do nothing until
    // consent is given.
    if (!paramBoolean)
    {
      this.activity.regButton.setBackgroundResource(R.drawable.health_style_login_btn_n);
      this.activity.regButton.setClickable(false);
      return;
    }
    this.activity.regButton.setBackgroundResource(R.drawable.health_style_login_btn);
    this.activity.regButton.setClickable(true);
  }
}
