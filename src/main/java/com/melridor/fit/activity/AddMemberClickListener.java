/*
 * Responds to a view tap by opening BasicUserDataActivity with the add-first-member extra set to
 * false, reusing that screen if it is already on top, then toggling the dashboard's side drawer.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;

import com.melridor.fit.R;

class AddMemberClickListener implements View.OnClickListener {
    final DashboardActivity activity;

    AddMemberClickListener(DashboardActivity dashboardActivity) {
        this.activity = dashboardActivity;
    }

    public void onClick(View view) {
        activity.startActivity((new Intent()).setClass(activity, BasicUserDataActivity.class).putExtra(activity.getString(R.id._KEY_ADD_FIRST_MEMBER_), false).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
        activity.menuHolder.sideDrawer.toggle();
    }
}
