/*
 * After any group collapse, reapplies the user list's layout params through
 * SideMenuController.buildLayoutParams so the list lays out again.
 */
package com.melridor.fit.activity;

import android.widget.ExpandableListView;

class UserListCollapseListener implements ExpandableListView.OnGroupCollapseListener {
    final SideMenuController owner;

    UserListCollapseListener(SideMenuController controller) {
        this.owner = controller;
    }

    public void onGroupCollapse(int i) {
        this.owner.userList.setLayoutParams(this.owner.buildLayoutParams(this.owner.userList, false));
    }
}
