/*
 * Lets the user pick or enter a drug name for the current member and returns it to the caller as
 * the "drugName" extra with RESULT_OK. The member's stored drugs fill a DrugInfoAdapter, whose
 * select and remove actions come back through the DrugActionListener methods. Tapping the name
 * opens an edit dialog, and the add button saves the shown name only when nameEdited is true.
 * saveDrug is the single exit point for a chosen name.
 */
package com.melridor.fit.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.adapter.DrugActionListener;
import com.melridor.fit.adapter.DrugInfoAdapter;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.DrugEntry;

import java.util.ArrayList;

public class DrugSettingChooseDrugActivity extends BaseActivity implements DrugActionListener {

	TextView drugNameView = null;
	ImageView addDrugButton = null;
	private ListView drugList = null;

	boolean nameEdited = false;
	private long userId = 0;

	private ArrayList<DrugEntry> drugs = null;

	private DrugInfoAdapter drugAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_drug_setting_choose_drug_activity);

		drugNameView = (TextView) findViewById(R.id.tv_drug_name);
		addDrugButton = (ImageView) findViewById(R.id.img_add_drug);
		drugList = (ListView) findViewById(R.id.lv_drug_info);

		// The adapter shares this list, and onRemove deletes from it by position to keep the rows
		// in step.
		drugs = SyncFlow.dataManager.getDrugsById(SyncFlow.getCurrentMemberId());

		drugAdapter = new DrugInfoAdapter(this, drugs);
		drugAdapter.setListener(this);
		drugList.setAdapter(drugAdapter);

		nameEdited = false;
		userId = SyncFlow.getCurrentMemberId();
		// OR-ing keeps the window's existing soft-input flags and adds always-hidden, so the
		// keyboard stays closed when the screen opens.
		getWindow().setSoftInputMode(getWindow().getAttributes().softInputMode | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

	}

	/**
	 * The dialog's field starts with the current name fully selected, and its window asks for the
	 * keyboard to be visible.
	 */
	public void onDrugNameClick(View v) {
		final EditText edit = new EditText(this);
		edit.setText(drugNameView.getText());
		edit.setSelectAllOnFocus(true);
		edit.setInputType(InputType.TYPE_CLASS_TEXT);
		edit.setBackgroundColor(Color.WHITE);

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setView(edit);
		dialog.setPositiveButton(this.getString(R.string.string_ok), new DrugNameOkListener(this, edit));
		dialog.setNegativeButton(this.getString(R.string.string_cancel), new DrugNameCancelListener(this));
		AlertDialog alertDialog = dialog.create();
		alertDialog.setCancelable(true);
		alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		alertDialog.show();
	}

	public void onAddDrugNameClick(View v) {
		if (nameEdited) {
			String drugName = drugNameView.getText().toString();
			this.saveDrug(drugName);
		}

	}

	/**
	 * Stores the name only when hasDrug reports no match, so an existing drug is not saved twice.
	 * Either way the name is returned and the activity closes; choosing a drug already stored just
	 * hands it back.
	 */
	private void saveDrug(String name) {
		DrugEntry drug = new DrugEntry();
		drug.setMemberId(userId);
		drug.setDrugName(name);
		if (SyncFlow.dataManager.hasDrug(drug) == false)
			SyncFlow.dataManager.saveDrug(drug, EditAction.none);

		Intent intent = new Intent();
		intent.putExtra("drugName", drug.getDrugName());
		this.setResult(this.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onRemove(int position, String name) {

		// remove the drug, or open the web page for the bundled entry
		if (name.compareTo("柔沛") == 0) {
			this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.medinfo.example")));
		}
		else {

			// Deletes only the first stored entry that matches this name, then drops the row at
			// the given position. If no entry matches, nothing changes.
			ArrayList<DrugEntry> entries = SyncFlow.dataManager.getDrugsByName(userId, name);
			if (entries.size() > 0) {
				SyncFlow.dataManager.deleteDrug(entries.get(0));
				drugs.remove(position);
				drugAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Picking a row returns that name through saveDrug, storing it first if it is not already
	 * saved.
	 */
	@Override
	public void onSelect(int position, String name) {
		saveDrug(name);
	}

}
