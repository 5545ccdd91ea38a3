/*
 * Lists the current member's drug reminders and swaps in an empty-state layout when there are
 * none. The adapter is bound once to the reminders list. refreshDisplay, run on every onResume,
 * refills that same list from SyncFlow.dataManager, so reminders added in DrugSettingActivity
 * appear on return. Back leads to DashboardActivity rather than the previous screen.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.DrugReminderAdapter;
import com.melridor.fit.model.DrugPrescription;

import java.util.ArrayList;

public class DrugReminderActivity extends BaseActivity {

	private DrugReminderAdapter adapter = null;
	private RelativeLayout emptyView = null;
	private ListView reminderList = null;

	ArrayList<DrugPrescription> reminders = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_drug_reminder_activity);

		emptyView = (RelativeLayout) findViewById(R.id.rl_no_drug_reminder);
		reminderList = (ListView) findViewById(R.id.lv_drug_reminder_list);

		// The adapter keeps this list object, so refreshDisplay copies into it instead of
		// reassigning it.
		reminders = new ArrayList<DrugPrescription>();
		adapter = new DrugReminderAdapter(this, reminders);
		reminderList.setAdapter(adapter);

		reminderList.setOnItemClickListener(new DrugItemClickListener(this));

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshDisplay();
	}

	@Override
	public void refreshDisplay() {

		ArrayList<DrugPrescription> drugs = SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId());
		reminders.clear();
		for (int i = 0; i < drugs.size(); i++) {
			reminders.add(drugs.get(i));
		}

		// Exactly one of the two views is visible: the empty layout when there are no reminders,
		// otherwise the list.
		if (reminders.size() == 0) {
			reminderList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.GONE);
			reminderList.setVisibility(View.VISIBLE);
		}

		adapter.notifyDataSetChanged();
	}

	public void onAddDrugReminderClicked(View view) {
		// Opens the setting screen in add mode with an empty drug name. FLAG_ACTIVITY_SINGLE_TOP
		// reuses an instance already on top.
		this.startActivity(new Intent().setClass(this, DrugSettingActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("drugName", "").putExtra("isAdd", true));
	}

	@Override
	public void onBackPressed() {
		// Launches the dashboard and finishes instead of calling super, so Back never lands on
		// whatever screen opened this one.
		this.startActivity(new Intent().setClass(this, DashboardActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		this.finish();
	}

}
