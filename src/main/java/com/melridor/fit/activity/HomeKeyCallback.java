/*
 * Records a Home key press as a persistent flag for BaseActivity; lock and recent-apps events are
 * ignored.
 */
package com.melridor.fit.activity;

import com.melridor.fit.SyncFlow;

class HomeKeyCallback
  implements SystemDialogListener
{
  final BaseActivity activity;

  HomeKeyCallback(BaseActivity paramBaseActivity)
  {
    this.activity = paramBaseActivity;
  }

  public void onHomeKey()
  {
    // commit writes synchronously, so the flag is saved before the app moves to the background.
    SyncFlow.preferences.edit().putBoolean("_IS_HOME_KEY_PRESSED_", true).commit();
  }

  public void onLock()
  {
  }

  public void onRecentApps()
  {
  }
}
