/*
 * Adds a side menu to BaseActivity screens. The menu lists familyMembers and opens from the menu
 * button or from a rightward swipe that starts near the left edge. It expands and scrolls to the
 * group of the last chosen member, whose index is kept in the "LastMember" preference.
 */
package com.melridor.fit.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class BaseMenuActivity extends BaseActivity {

	/**
	 * Created in onCreate; onMenuClick and onResume both depend on it existing.
	 */
	SideMenuController menuHolder = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (menuHolder == null) {
			menuHolder = new SideMenuController(this);
		}

		System.gc();

	}

	public void onMenuClick(View v) {

		menuHolder.sideDrawer.toggle();
		SharedPreferences pref = getSharedPreferences("LastMember",
				Context.MODE_MULTI_PROCESS);
		long lastsel = pref.getLong("LastMember", 0);
		// A stored index past the end of the list falls back to 0; for example, index 4 with three
		// members gives 0.
		int index = (int) lastsel <= familyMembers.size() - 1 ? (int) lastsel
				: 0;
		menuHolder.userList.expandGroup(index);
		menuHolder.userList.setSelectionFromTop(index, 0);

	}

	/**
	 * Makes the saved member expand only on the first resume that has members; later resumes only
	 * reload the list.
	 */
	private boolean firstResume =true;

	@Override
	protected void onResume() {
		super.onResume();
		menuHolder.loadUsers(familyMembers);
		menuHolder.userAdapter.notifyDataSetChanged();

		if (BaseActivity.familyMembers.size() != 0 && firstResume) {
			SharedPreferences pref = getSharedPreferences("LastMember",
					Context.MODE_MULTI_PROCESS);
			long lastsel = pref.getLong("LastMember", 0);

			int index = (int) lastsel <= familyMembers.size() - 1 ? (int) lastsel
					: 0;

			menuHolder.userList.expandGroup(index);
			menuHolder.userList.setSelectionFromTop(index, 0);

			firstResume = false;

		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			startX = ev.getX();
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			upX = ev.getX();
			upY = ev.getY();
			// A swipe counts when it starts within 50 px of the left edge and ends more than 300
			// px to the right. For example, down at x=20 and up at x=400 gives 380, which toggles
			// the menu and consumes the up event.
			if (upX - downX > 300 && downX <= 50) {
				onMenuClick(null);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

}
