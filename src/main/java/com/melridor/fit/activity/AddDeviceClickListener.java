/*
 * Opens the add-device screen: a click starts AddWhichDeviceActivity from BindActivity, with one
 * extra Intent flag given as a raw number.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;

class AddDeviceClickListener
  implements View.OnClickListener {

  final BindActivity activity;

  AddDeviceClickListener(BindActivity paramBindActivity)
  {
  	this.activity = paramBindActivity;
  }

  public void onClick(View paramView)
  {
  	this.activity.startActivity(new Intent(this.activity, AddWhichDeviceActivity.class).addFlags(67108864));
  }
}
