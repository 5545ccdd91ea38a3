/*
 * Shows the add-record menu, a screen of rows that each open a screen for entering a weight, goal,
 * mood, step count, Fit Plus reading or blood-pressure record. onCreate hides the Fit Plus and
 * blood-pressure rows unless SyncFlow.dataManager has a live device of that type for the current
 * member. Goal and mood entry read DashboardActivity.dateState, which the dashboard holds
 * statically. When its lastStepIndex is -1, those screens are not opened and a warning toast
 * appears instead.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fitplus.bleFitPlusActivity;

public class AddRecActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_rec_activity);

		// The device checks run only here in onCreate, so the row visibility is fixed for the life
		// of this screen instance.
		LinearLayout mLl_fitplus = (LinearLayout) findViewById(R.id.ll_fitplus);
		// check the pairing device, if not exist to hide mLl_fitplus layout.
		if (!hasFitPlusDevice())
			mLl_fitplus.setVisibility(View.GONE);

		LinearLayout mLl_bpm = (LinearLayout) findViewById(R.id.ll_bpm);
		// check the pairing device, if not exist to hide mLl_bpm layout.
		if (!hasBloodPressureDevice())
			mLl_bpm.setVisibility(View.GONE);

	}

	/**
	 * None of the click handlers read their View parameter. FLAG_ACTIVITY_SINGLE_TOP reuses the
	 * target screen if it is already on top instead of stacking a second copy.
	 */
	public void onAddWeightClick(View view)
	{
		Intent mIntent = new Intent().setClass(AddRecActivity.this, AddWeightActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

	public void onAddGoalClick(View view)
	{
		// An index of -1 means the dashboard has no selected step entry, so the goal screen is not
		// opened.
		if (DashboardActivity.dateState.lastStepIndex != -1)
		{
			Intent mIntent = new Intent().setClass(AddRecActivity.this, SetGoalActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
		else
			Toast.makeText(AddRecActivity.this, getString(R.string.string_warring_addRecfirst), Toast.LENGTH_SHORT).show();
	}

	public void onAddMoodClick(View view)
	{
		if (DashboardActivity.dateState.lastStepIndex != -1)
		{
			Intent mIntent = new Intent().setClass(AddRecActivity.this, WriteMoodRecActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
		else
			Toast.makeText(AddRecActivity.this, getString(R.string.string_warring_addRecfirst), Toast.LENGTH_SHORT).show();

	}

	public void onAddStepClick(View view)
	{
		Intent mIntent = new Intent().setClass(AddRecActivity.this, SetStepCount.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

	public void onFitPlusActivity(View view)
	{
		Intent mIntent = new Intent().setClass(AddRecActivity.this, bleFitPlusActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

	public void onAddBpmRecord(View view)
	{
		// The current member id is passed as an extra whose key is itself a string resource, so
		// the receiving screen has to read it with that same resource key.
		Intent mIntent = new Intent().setClass(AddRecActivity.this, BpmDeviceDetailActivity.class).putExtra(getString(R.string._KEY_CHOICE_MEMBER_), SyncFlow.getCurrentMemberId()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

	/**
	 * A device counts only if one exists for the member and its modifyState is not delete, so a
	 * record flagged for deletion is treated as absent.
	 */
	private boolean hasFitPlusDevice()
	{
		long memberId = SyncFlow.getCurrentMemberId();
		DeviceInfoEntry device = SyncFlow.dataManager.getDeviceByType(memberId, DeviceType.Fit_Plus);
		return device != null && device.modifyState != EditAction.delete;
	}

	private boolean hasBloodPressureDevice()
	{
		long memberId = SyncFlow.getCurrentMemberId();
		DeviceInfoEntry device = SyncFlow.dataManager.getDeviceByType(memberId, DeviceType.BloodPressureMonitor);
		return device != null && device.modifyState != EditAction.delete;
	}

}
