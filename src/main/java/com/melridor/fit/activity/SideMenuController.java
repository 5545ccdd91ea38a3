/*
 * Builds a left sliding drawer that holds a fixed four-row tool list and an expandable list with
 * one group per member profile. The constructor sets the drawer width to two thirds of the screen
 * and sizes the tool list to fit all its rows. It also connects the user list to
 * SlidingMenuAdapter over two lists this controller owns. loadUsers refills those lists in place
 * and notifies the adapter. Three group listeners reapply layout params, and the expand listener
 * collapses the group that was open before.
 */
package com.melridor.fit.activity;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.melridor.fit.R;
import com.melridor.fit.adapter.SlidingMenuAdapter;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.ui.data.KeyValue;
import com.navdrawer.SimpleSideDrawer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SideMenuController {

	/**
	 * Created in the constructor; the user list is found through this drawer's findViewById rather
	 * than the activity's.
	 */
	public SimpleSideDrawer sideDrawer = null;
	private Activity activity = null;

	/**
	 * Handed to SlidingMenuAdapter in the constructor. loadUsers clears and refills this list
	 * object instead of replacing it, so the adapter's reference stays current.
	 */
	private ArrayList<HashMap<String, String>> userMaps = new ArrayList<HashMap<String, String>>();
	/**
	 * Parallel to userMaps: entry x holds the child menu items of group x.
	 */
	private ArrayList<ArrayList<KeyValue>> childItems = new ArrayList<ArrayList<KeyValue>>();

	public ListView toolList;
	public ExpandableListView userList;
	public SlidingMenuAdapter userAdapter;

	public SideMenuController(Activity act) {

		this.activity = act;

		// Created before any lookup, because the lists and the left-behind view are reached
		// through the drawer or the activity after this.
		this.sideDrawer = new SimpleSideDrawer(this.activity);

		// Each row map uses the two keys passed to SimpleAdapter's from-array. The order of adds
		// sets the row order: settings, item order, rescue, directions.
		final List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		// build listdata
		final Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("iv_silding_menu_item_img", R.drawable.health_icon_list_set);
		item1.put("tv_silding_menu_item_text", this.activity.getString(R.string.string_sliding_menu_setting));
		listData.add(item1);

		final Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("iv_silding_menu_item_img", R.drawable.health_icon_list_edit);
		item2.put("tv_silding_menu_item_text", this.activity.getString(R.string.string_dashboard_itemorder));
		listData.add(item2);

		final Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("iv_silding_menu_item_img", R.drawable.health_icon_list_rescue);
		item3.put("tv_silding_menu_item_text", this.activity.getString(R.string.string_sliding_menu_rescue));
		listData.add(item3);

		final Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("iv_silding_menu_item_img", R.drawable.health_icon_list_directions);
		item4.put("tv_silding_menu_item_text", this.activity.getString(R.string.string_sliding_menu_directions));
		listData.add(item4);

		sideDrawer.a(R.layout.layout_sliding_menu);

		final ViewGroup.LayoutParams param = sideDrawer.getLeftBehindView().getLayoutParams();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Integer arithmetic: a 1080-pixel-wide display gives 1080 * 2 / 3 = 720 pixels of drawer
		// width.
		param.width = displayMetrics.widthPixels * 2 / 3;
		sideDrawer.getLeftBehindView().setLayoutParams(param);

		// Found through the activity, not the drawer. A null result here makes setAdapter below
		// throw.
		toolList = (ListView) this.activity.findViewById(R.id.lv_tool);

		final SimpleAdapter simpleAdapter = new SimpleAdapter(this.activity, listData, R.layout.item_sliding_menu,
				new String[] { "iv_silding_menu_item_img", "tv_silding_menu_item_text" }, new int[] {
						R.id.iv_silding_menu_item_img, R.id.tv_silding_menu_item_text });
		toolList.setAdapter(simpleAdapter);
		// Each row is measured with measure(0, 0), meaning UNSPECIFIED specs, so it reports its
		// natural height. Summing those heights lets the list show every row without scrolling.
		int totalHeight = 0;
		final int count = simpleAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final View listItem = simpleAdapter.getView(i, null, toolList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		final ViewGroup.LayoutParams params = toolList.getLayoutParams();
		// Dividers sit only between rows, hence count - 1. For example, four 120-pixel rows with a
		// 2-pixel divider give 480 + 3 * 2 = 486.
		params.height = totalHeight + (toolList.getDividerHeight() * (simpleAdapter.getCount() - 1));
		toolList.setLayoutParams(params);
		simpleAdapter.notifyDataSetChanged();

		userList = (ExpandableListView) sideDrawer.findViewById(R.id.elv_user);

		// Display users with their menu items
		userAdapter = new SlidingMenuAdapter(activity, userMaps, childItems);
		// The adapter starts over empty lists, so the user list shows no groups until loadUsers
		// runs.
		userList.setAdapter(userAdapter);
		userList.setLayoutParams(buildLayoutParams(userList, false));

		// Listen for collapsing/expanding list items, reapply layout params
		userList.setOnGroupCollapseListener(new UserListCollapseListener(this));
		// A single expand listener lives as long as the controller, and its expandedGroup field is
		// the only record of which group was last opened.
		userList.setOnGroupExpandListener(new UserListExpandListener(this));

		// Toggle the clicked group and scroll it to the top
		userList.setOnGroupClickListener(new UserListGroupClickListener(this));
	}

	/**
	 * Rebuilds every group from the given profiles, in order. Each group gets a "UserName" entry
	 * plus five children: dashboard, reminder, personal data, devices and target. Only the profile
	 * at index 0 gets a sixth, WeChat-binding child. An empty list leaves no groups.
	 */
	public void loadUsers(final ArrayList<MemberProfile> profiles) {
		userMaps.clear();
		childItems.clear();

		for (int x = 0; x < profiles.size(); x++) {

			final MemberProfile profile = profiles.get(x);

			final HashMap<String, String> user_map = new HashMap<String, String>();
			userMaps.add(user_map);
			user_map.put("UserName", profile.name);

			final ArrayList<KeyValue> items = new ArrayList<KeyValue>();
			final KeyValue my_dashboard = new KeyValue();
			final KeyValue reminder = new KeyValue();
			final KeyValue personal_data = new KeyValue();
			final KeyValue my_devices = new KeyValue();
			final KeyValue my_target = new KeyValue();

			// The key holds the menu text and the value holds the drawable resource id as a
			// decimal string, so a reader must parse it back to an int.
			my_dashboard.value = String.valueOf(R.drawable.health_icon_list_dashboard);
			my_dashboard.key = activity.getString(R.string.string_sliding_menu_dashboard);

			reminder.value = String.valueOf(R.drawable.health_icon_list_remind);
			reminder.key = activity.getString(R.string.string_dose_reminder_title);

			personal_data.value = String.valueOf(R.drawable.health_icon_list_profile);
			personal_data.key = activity.getString(R.string.string_sliding_menu_person);

			my_devices.value = String.valueOf(R.drawable.health_icon_list_my_devices);
			my_devices.key = activity.getString(R.string.string_sliding_menu_mydevice);

			my_target.value = String.valueOf(R.drawable.health_icon_list_goal);
			my_target.key = activity.getString(R.string.string_fitplus_mytarget);

			items.add(my_dashboard);
			items.add(reminder);
			items.add(personal_data);
			items.add(my_devices);
			items.add(my_target);

			// only add WeChat account to the first user
			if (x == 0) {
				final KeyValue account = new KeyValue();
				account.value = String.valueOf(R.drawable.health_icon_list_acc);
				account.key = activity.getString(R.string.string_bind_wechat);
				items.add(account);
			}

			// Appended only after the optional sixth child is added, which keeps childItems index
			// x aligned with userMaps index x.
			this.childItems.add(items);
		}

		// The adapter is notified first, then the layout params are reapplied so the list lays out
		// again for the new group count.
		userAdapter.notifyDataSetChanged();
		userList.setLayoutParams(buildLayoutParams(userList, false));
	}

	/**
	 * Returns the view's current LayoutParams object as is; callers pass it to setLayoutParams,
	 * which makes the view request a new layout pass.
	 */
	ViewGroup.LayoutParams buildLayoutParams(ExpandableListView view, boolean expand) {

		final ViewGroup.LayoutParams p = view.getLayoutParams();

		return p;
	}
}
