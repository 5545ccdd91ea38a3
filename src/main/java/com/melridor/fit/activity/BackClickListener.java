/*
 * Closes the bind screen: any click on the attached view calls finish on BindActivity.
 */
package com.melridor.fit.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final BindActivity activity;

    BackClickListener(BindActivity paramBindActivity)
    {
       this.activity = paramBindActivity;
    }

    public void onClick(View paramView)
    {
       this.activity.finish();
    }
}
