package com.melridor.fit.activity;

import android.widget.ExpandableListView;

class UserListExpandListener implements ExpandableListView.OnGroupExpandListener {
    final SideMenuController owner;
    /**
     * -1 until the first expansion. The field is not reset when a group collapses.
     */
    int expandedGroup;

    UserListExpandListener(SideMenuController controller) {
        this.owner = controller;
        this.expandedGroup = -1;
    }

    public void onGroupExpand(int i) {
        // For example, with group 2 open, expanding group 0 collapses 2 and then records 0.
        // Re-expanding the recorded group skips the collapse call.
        if (i != this.expandedGroup) {
            this.owner.userList.collapseGroup(this.expandedGroup);
        }
        this.expandedGroup = i;
        this.owner.userList.setLayoutParams(this.owner.buildLayoutParams(this.owner.userList, true));
    }
}
