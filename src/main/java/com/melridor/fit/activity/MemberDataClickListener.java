/*
 * When clicked, sets the static DashboardActivity.selectedMember to the family member at a fixed
 * position, then opens BasicUserDataActivity in view-member-data mode.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;

import com.melridor.fit.R;

class MemberDataClickListener implements View.OnClickListener {
    final SettingActivity activity;
    private final int index;

    /**
     * The position is captured when the listener is built but looked up only at click time, so
     * SettingActivity.familyMembers must still have that index then.
     */
    MemberDataClickListener(SettingActivity activity, int position) {
        this.activity = activity;
        this.index = position;
    }

    public void onClick(View view) {
        DashboardActivity.selectedMember = SettingActivity.familyMembers.get(this.index);
        // The launched screen's result comes back to SettingActivity tagged with request code
        // 8194.
        activity.startActivityForResult(new Intent().setClass(activity, BasicUserDataActivity.class).putExtra(activity.getString(R.id._KEY_VIEW_MEMBER_DATA_), true), 8194);
    }
}
