/*
 * Shows a reduced add-record menu that offers only goal and step entry. Goal entry opens only when
 * DashboardActivity.dateState.lastStepIndex is not -1 and shows a warning toast otherwise. Step
 * entry always opens SetStepCount as a single-top activity.
 */
package com.melridor.fit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melridor.fit.R;

public class AddRecSlidingMenu extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_rec_slidingmenu);

	}

	/**
	 * This uses the same gate as AddRecActivity: without a selected dashboard entry, the goal
	 * screen stays closed.
	 */
	public void onAddGoalClick(View view)
	{
		if (DashboardActivity.dateState.lastStepIndex != -1)
		{
			Intent mIntent = new Intent().setClass(AddRecSlidingMenu.this, SetGoalActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(mIntent);
		}
		else
			Toast.makeText(AddRecSlidingMenu.this, getString(R.string.string_warring_addRecfirst), Toast.LENGTH_SHORT).show();
	}

	public void onAddStepClick(View view)
	{
		Intent mIntent = new Intent().setClass(AddRecSlidingMenu.this, SetStepCount.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(mIntent);
	}

}
