/*
 * Follows the same path as MemberDataClickListener but always picks index 0 of
 * SettingActivity.familyMembers. It opens BasicUserDataActivity with the view-member-data flag and
 * request code 8194.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;

import com.melridor.fit.R;

class OwnerDataClickListener implements View.OnClickListener {
    final SettingActivity activity;

    OwnerDataClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // An empty familyMembers list makes get(0) throw on click.
        DashboardActivity.selectedMember = SettingActivity.familyMembers.get(0);
        activity.startActivityForResult(new Intent().setClass(activity, BasicUserDataActivity.class).putExtra(activity.getString(R.id._KEY_VIEW_MEMBER_DATA_), true), 8194);
    }
}
