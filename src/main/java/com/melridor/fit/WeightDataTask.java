/*
 * Runnable that parses weight records from a cloud JSON response and saves them locally with
 * EditAction.none, then requests the weekly weight data; a failed save is reported, but the weekly
 * request still runs.
 */
package com.melridor.fit;

import java.util.ArrayList;

import com.melridor.fit.constant.EditAction;
import com.melridor.fit.model.WeightRecord;

import org.json.JSONObject;

class WeightDataTask implements Runnable {

	private final JSONObject json;

	WeightDataTask(JSONObject json) {
		this.json = json;
	}

	@Override
	public void run() {
		ArrayList<WeightRecord> fetchedRecords = FitUtils.parseWeightRecords(json);

		try {
			SyncFlow.dataManager.saveWeights(fetchedRecords,
					EditAction.none);
		} catch (Exception e) {
			SyncFlow.onUnknownError("onGet_weight_data_for_one_MelriDor_Account()", e,
					SyncFlow.getContext());
		}

		SyncFlow.requestWeightWeek();
	}
}
