/*
 * Closes login dialog 1010 when its button is pressed and removes it from the activity's managed
 * dialogs.
 */
package com.melridor.fit.activity;

import android.content.DialogInterface;

class LoginDialogClickListener
  implements DialogInterface.OnClickListener
{
  final LoginActivity activity;

  LoginDialogClickListener(LoginActivity paramLoginActivity)
  {
    this.activity = paramLoginActivity;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    // removeDialog drops the cached instance, so the next showDialog(1010) builds it again rather
    // than reusing the old one.
    activity.removeDialog(1010);
  }
}
