/*
 * Handles the result of an asynchronous AccountManager token request and, on success, starts the
 * cloud sync step. A 401 status in the result bundle clears the stored last-login account and
 * reports an error. A returned token becomes the cookie on the shared SyncFlow cloud client. A
 * missing token or any exception reports an error and runs the internet reminder.
 */
package com.melridor.fit;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.melridor.fit.api.cloud.CloudClient;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.model.WeightRecord;

import java.net.HttpURLConnection;
import java.util.ArrayList;

class CookieCallback implements AccountManagerCallback<Bundle> {

	@Override
	public void run(AccountManagerFuture<Bundle> future) {
		try {
			Bundle bnd = future.getResult();
			int httpStatusCode = bnd.getInt("com.goyourlife.wsfms.auth.result.httpStatusCode");
			SyncFlow.logSyncMessage("GetCookieCallBack(), result HTTP status code: "
					+ httpStatusCode);
			if (httpStatusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
				// commit() writes the removal synchronously, before the error is reported.
				SyncFlow.preferences.edit().remove(SyncFlow.getContext().getString(R.string._KEY_LAST_LOGIN_ACCOUNT_)).commit();
				SyncFlow.onUnknownError(
						"HttpURLConnection.HTTP_UNAUTHORIZED", null,
						SyncFlow.getContext());
			} else {
				final String cookie = bnd.getString("authtoken");
				
				if (cookie!=null) {

					// The client is created here if no earlier step built it, so setCookie always
					// has a target.
					if (SyncFlow.cloudClient == null) {
						SyncFlow.cloudClient = new CloudClient(SyncFlow.getContext());
					}
					SyncFlow.cloudClient.setCookie(cookie);
					SyncFlow.logSyncMessage("startSync(), SyncCloud()");
					// The step is marked CloudSync before either path below continues the upload
					// chain.
					SyncFlow.syncStep = CareCommand.CloudSync;
							
					ArrayList<WeightRecord> lastCloudSync = SyncFlow.dataManager.getDeletedWeights();
					
					// Deleted weight records are sent first (5005); with none, the upload chain goes
					// straight on.
					if (lastCloudSync.size() > 0){
						SyncFlow.cloudApi.updateWeightData(UserProfileStore.getGid(SyncFlow.getContext()),FitUtils.toWeightRecordsJson(lastCloudSync));
					}else{
						SyncFlow.onWeightDataDeleted(true);
					}
					
				} else {
					SyncFlow.onUnknownError("GetCookieCallBack(), Cookie is Null", null,
							SyncFlow.getContext());
					SyncFlow.checkInternetReminder();
				}
			}

		} catch (Exception e) {
			SyncFlow.onUnknownError("GetCookieCallBack()", e, SyncFlow.getContext());
			SyncFlow.checkInternetReminder();
		}
	}
}
