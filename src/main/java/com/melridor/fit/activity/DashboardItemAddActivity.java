/*
 * Shows all nine dashboard card types so the user can pick one to add to the order being edited in
 * DashboardItemOrderActivity. onCreate builds the fixed catalog, refreshDisplay wraps each card in
 * a map under the key "Item" in the static items list, and a HealthItemAdapter in add mode renders
 * those maps. Each per-type click handler scans the static DashboardItemOrderActivity.orderedItems
 * for a card of its RecordType and appends a new card only if none is there, then finishes.
 * orderedItems must already be set by the order screen, because every handler reads its size
 * directly. That screen rebuilds its list from orderedItems in its onResume.
 */
package com.melridor.fit.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.melridor.fit.R;
import com.melridor.fit.adapter.HealthItemAdapter;
import com.melridor.fit.constant.ItemAction;
import com.melridor.fit.constant.RecordType;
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

public class DashboardItemAddActivity extends BaseActivity{

	/**
	 * Static, so it outlives this activity, and the adapter holds this same list object. Refresh
	 * by clearing and refilling it, not by assigning a new list, or the adapter would keep showing
	 * the old one.
	 */
	public static ArrayList<HashMap<String, Object>>	items		= new ArrayList<HashMap<String, Object>>();
	HealthItemAdapter									adapter;
	/**
	 * Fixed catalog of all nine card types, one of each, in the order they are listed.
	 */
	private ArrayList<DataItem>							dashboardItems;

	ListView											listView	= null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dashboard_itemadd_activity);
		
		listView = (ListView) findViewById(R.id.lv_dashboard_itemorder);
		
		dashboardItems = new ArrayList<>();
		dashboardItems.add(new StepsData());
		dashboardItems.add(new DistanceData());
		dashboardItems.add(new CaloriesData());
		dashboardItems.add(new ScaleData());
		dashboardItems.add(new BmiData());
		dashboardItems.add(new GoalData());
		dashboardItems.add(new SleepData());
		dashboardItems.add(new BloodPressureData());
		dashboardItems.add(new MoodData());
		
		// The adapter must exist before refreshDisplay runs, because refreshDisplay ends with
		// adapter.notifyDataSetChanged.
		adapter = new HealthItemAdapter(this, items, ItemAction.add);  
        listView.setAdapter(adapter); 
        
        refreshDisplay();
		
	}
	
	@Override
	public void refreshDisplay()
	{
		// Clearing first keeps repeated refreshes from stacking entries: nine catalog cards always
		// give exactly nine maps.
		items.clear();
		for ( int i = 0; i < this.dashboardItems.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Item", this.dashboardItems.get(i));
			items.add(map);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Adds a steps card only when none exists, so the order list keeps at most one per type. For
	 * example, [steps, sleep] is left unchanged, while [sleep] becomes [sleep, steps]. The
	 * activity finishes in both cases.
	 */
	public void onStepsItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.steps ) {
				exists = true;
				break;
			}
		}
		if ( exists == false )
			DashboardItemOrderActivity.orderedItems.add(new StepsData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append as onStepsItemAdd, keyed on RecordType.distances.
	 */
	public void onDistanceItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.distances ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new DistanceData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.calories; the new card goes to the end of the
	 * order.
	 */
	public void onKcalItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.calories ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new CaloriesData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.scales.
	 */
	public void onScalesItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.scales ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new ScaleData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.BMI.
	 */
	public void onBmiItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.BMI ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new BmiData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.goal, adding a GoalData card.
	 */
	public void onTargetItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.goal ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new GoalData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.sleep.
	 */
	public void onSleepItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.sleep ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new SleepData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.bloodPressure.
	 */
	public void onBloodPressureItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.bloodPressure ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new BloodPressureData());
		this.finish();	
	}
	
	/**
	 * Same check-then-append, keyed on RecordType.mood.
	 */
	public void onMoodItemAdd(View view){ 
		boolean exists = false;
		for ( int i = 0; i < DashboardItemOrderActivity.orderedItems.size(); i++) {
			if ( DashboardItemOrderActivity.orderedItems.get(i).type == RecordType.mood ) {
				exists = true;
				break;
			}
		}
		if ( exists == false)
			DashboardItemOrderActivity.orderedItems.add(new MoodData());
		this.finish();	
	}



}
