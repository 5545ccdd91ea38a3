/*
 * Replaces the list's own group-click handling: a closed group is opened and scrolled so its
 * header sits at the top, and an open group is collapsed.
 */
package com.melridor.fit.activity;

import android.view.View;
import android.widget.ExpandableListView;

class UserListGroupClickListener implements ExpandableListView.OnGroupClickListener {
    final SideMenuController owner;

    UserListGroupClickListener(SideMenuController controller) {
        this.owner = controller;
    }

    public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long j) {
        boolean expand = !this.owner.userList.isGroupExpanded(i);
        // Collapsing always comes first and expanding only follows if the group was closed;
        // expandGroup then triggers UserListExpandListener.
        this.owner.userList.collapseGroup(i);
        if (expand) {
            this.owner.userList.expandGroup(i);
            this.owner.userList.setSelectionFromTop(i, 0);
        }
        // Returning true marks the click as handled, so the list does not toggle the group a
        // second time.
        return true;
    }
}
