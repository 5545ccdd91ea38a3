/*
 * Edits which dashboard cards DashboardActivity.selectedMember sees, and in what order. onCreate
 * seeds the static orderedItems, hides an overlay append view, and hooks drag and long-click
 * listeners to the list. onResume calls refreshDisplay, which mirrors orderedItems into the static
 * items maps that the order-mode adapter reads, so cards appended by DashboardItemAddActivity
 * appear on return. The per-type delete handlers strip cards from orderedItems and redraw.
 * onSaveOrderClick writes the list back to the member and persists it through SyncFlow.dataManager
 * before closing.
 */
package com.melridor.fit.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.HealthItemAdapter;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.ItemAction;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.thirdparty.DragHandle;
import com.melridor.fit.thirdparty.ViewUtils;
import com.melridor.fit.ui.data.BloodPressureData;
import com.melridor.fit.ui.data.BmiData;
import com.melridor.fit.ui.data.CaloriesData;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.DistanceData;
import com.melridor.fit.ui.data.GoalData;
import com.melridor.fit.ui.data.MoodData;
import com.melridor.fit.ui.data.ScaleData;
import com.melridor.fit.ui.data.SleepData;
import com.melridor.fit.ui.data.StepsData;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardItemOrderActivity extends BaseActivity {

	/**
	 * Holds one map per card under "Item". The adapter is bound to this exact list object, so
	 * refreshDisplay refills it in place.
	 */
	public static ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	HealthItemAdapter adapter;

	DragHandle dragController;
	ListView listView = null;
	int pendingPosition = -1;
	int selectedPosition = -1;

	ImageView dragImage = null;
	/**
	 * Static so DashboardItemAddActivity can append to it directly; it stays null until onCreate
	 * assigns it.
	 */
	public static ArrayList<DataItem> orderedItems = null;

	AutoScrollTask touchListener = new AutoScrollTask(this);
	View appendView = null;

	/**
	 * Hands the list object itself to the member, not a copy, then persists the member with
	 * EditAction.none. The next onCreate replaces the static field with a fresh copy.
	 */
	void saveOrder() {
		DashboardActivity.selectedMember.dashboardItems = orderedItems;
		SyncFlow.dataManager.updateMember(DashboardActivity.selectedMember, EditAction.none);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemAddClick(View view) {
		super.onItemAddClick(view);
	}

	public void onSaveOrderClick(View view) {
		saveOrder();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dashboard_itemorder_activity);

		listView = (ListView) findViewById(R.id.lv_dashboard_itemorder);
		// Inflated with no parent and laid over the whole content area; it is hidden further down,
		// after the order list is chosen.
		appendView = LayoutInflater.from(this).inflate(R.layout.layout_dashboard_itemorder_append, null);
		addContentView(appendView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ArrayList<DataItem> defaultOrderedItems = new ArrayList<>();
		defaultOrderedItems.add(new StepsData());
		defaultOrderedItems.add(new DistanceData());
		defaultOrderedItems.add(new CaloriesData());
		defaultOrderedItems.add(new ScaleData());
		defaultOrderedItems.add(new BmiData());
		defaultOrderedItems.add(new GoalData());
		defaultOrderedItems.add(new SleepData());
		defaultOrderedItems.add(new BloodPressureData());
		defaultOrderedItems.add(new MoodData());

		// A null or empty saved order falls back to all nine cards. Otherwise a copy of the saved
		// list is edited, so the in-memory setting changes only when the user saves.
		if (DashboardActivity.selectedMember.dashboardItems == null || DashboardActivity.selectedMember.dashboardItems.size() == 0)
			orderedItems = defaultOrderedItems;
		else
			orderedItems = new ArrayList<>(DashboardActivity.selectedMember.dashboardItems);
		appendView.setVisibility(View.GONE);

		dragImage = new ImageView(this);
		dragImage.setDrawingCacheEnabled(true);

		// The drag controller returned for the list is kept in dragController; reordering runs
		// through ItemDragListener.
		dragController = ViewUtils.attachDragListener(listView, new ItemDragListener(this), false, false);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));

		// Only binds the adapter here; the rows are filled by the refreshDisplay call in onResume.
		adapter = new HealthItemAdapter(this, items, ItemAction.order);
		listView.setAdapter(adapter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is both the first fill and the refresh after returning from the add screen, so any
		// card added there shows up.
		refreshDisplay();
	}

	@Override
	public void refreshDisplay() {
		items.clear();
		for (int i = 0; i < orderedItems.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Item", orderedItems.get(i));
			items.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	public void onStepItemDelete(View view) {

		// Walks backwards so remove(i) never shifts an element that has not been checked yet.
		// Every steps card is removed: for [steps, sleep, steps], index 2 goes and then index 0,
		// leaving [sleep].
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.steps)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal as onStepItemDelete, for RecordType.distances.
	 */
	public void onDistanceItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.distances)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.calories.
	 */
	public void onKcalItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.calories)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.scales.
	 */
	public void onScalesItemDelete(View view) {

		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.scales)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.BMI.
	 */
	public void onBmiItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.BMI)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.goal.
	 */
	public void onTargetItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.goal)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.sleep.
	 */
	public void onSleepItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.sleep)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.bloodPressure.
	 */
	public void onBloodPressureItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.bloodPressure)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

	/**
	 * Same backward removal, for RecordType.mood; the list is redrawn even when nothing matched.
	 */
	public void onMoodItemDelete(View view) {
		for (int i = orderedItems.size() - 1; i >= 0; i--) {
			if (orderedItems.get(i).type == RecordType.mood)
				orderedItems.remove(i);
		}
		this.refreshDisplay();
	}

}
