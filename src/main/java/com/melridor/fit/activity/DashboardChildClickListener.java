/*
 * Handles a tap on a child row of the dashboard's expandable menu. The group position picks a
 * family member from the static familyMembers list, and the child position picks the screen to
 * open. Choosing a different member updates the shared selectedMember, stores the choice and
 * reconnects devices before the screen opens.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.melridor.fit.R;
import com.melridor.fit.model.MemberProfile;

class DashboardChildClickListener implements ExpandableListView.OnChildClickListener
{
    final DashboardActivity activity;

    DashboardChildClickListener(DashboardActivity dashboardactivity)
    {
        activity = dashboardactivity;
    }

    @Override
    public boolean onChildClick(ExpandableListView expandablelistview, View view, int i, int j, long l)
    {
        // Group position i indexes familyMembers directly, so the groups must be in the same order
        // as that list. selectedMember must not be null.
        MemberProfile memberprofile = DashboardActivity.familyMembers.get(i);
        if(memberprofile.memberId != DashboardActivity.selectedMember.memberId)
        {
            DashboardActivity.selectedMember = memberprofile;
            activity.notificationCheckPending = true;
            // The group position is saved as a long under "LastMember". Later code that reads it
            // must treat it as a list index, not a member id.
            activity.getSharedPreferences("LastMember", 4).edit().putLong("LastMember", i).commit();
            activity.reconnectDevices(true);
            LinearLayout linearlayout = (LinearLayout)activity.findViewById(R.id.llErrorBar);
            // The error bar refers to the previous member's devices.
            linearlayout.setVisibility(View.GONE);
        }
        // Child positions 0 to 5 each open one screen. Any other position opens nothing but is
        // still reported as handled.
        switch(j)
        {
        case 0: // '\0'
            activity.startActivity((new Intent()).setClass(activity, DashboardActivity.class));
            break;

        case 1: // '\001'
            activity.startActivity((new Intent()).setClass(activity, DrugReminderActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;

        case 2: // '\002'
            activity.loadDashboard();
            // loadDashboard runs before the member data screen opens. The screen is started with
            // request code 8194 and a true flag under the key read from _KEY_VIEW_MEMBER_DATA_.
            activity.startActivityForResult((new Intent()).setClass(activity, BasicUserDataActivity.class).putExtra(activity.getString(R.id._KEY_VIEW_MEMBER_DATA_), true), 8194);
            break;

        case 3: // '\003'
            activity.startActivity((new Intent()).setClass(activity, MyDeviceActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;

        case 4: // '\004'
            activity.startActivity((new Intent()).setClass(activity, AddRecSlidingMenu.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;

        case 5: // '\005'
            activity.startActivity((new Intent()).setClass(activity, BindActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            break;
        }
        // Returning true tells ExpandableListView that the click was consumed.
        return true;
    }
}
