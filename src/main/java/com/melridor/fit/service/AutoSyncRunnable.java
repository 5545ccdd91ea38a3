/*
 * Performs one scheduled background sync attempt. It counts and logs the run and reopens the
 * shared database if SyncFlow has none. It returns early unless both the account check and the
 * device check pass, and only then starts a backgroundSync-scope sync.
 */
package com.melridor.fit.service;

import android.accounts.AccountManager;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.SyncScope;
import com.melridor.fit.model.HealthDao;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 自動同步的Task
 *
 * 此Runnable需要執行的工作如下：
 * 1. 若帳號未登入，或裝置未曾配對，將不執行同步。
 * 2. 否則以SyncScope.backgroundSync執行同步流程。
 */
class AutoSyncRunnable implements Runnable {

	@Override
	public void run() {

		try {
			AutoSyncManager.syncRunCount++;// 記錄Runnable本身被執行的次數
			AutoSyncManager.logMessage("autoSyncRunnable is executed, count = " + AutoSyncManager.syncRunCount);

			// 若資料庫尚未開啟，重新開啟與連接資料庫資源
			if (SyncFlow.dataManager == null) {
				SyncFlow.dataManager = new HealthDao(AutoSyncManager.appContext);
				SyncFlow.dataManager.open();
			}

			//取得帳號登入狀態
			boolean isAccountExist = false;
			// Only the first account of this type is compared with the last-login name from
			// preferences, and at least one member must also exist; with no such account
			// isAccountExist stays false.
			if (AccountManager.get(AutoSyncManager.appContext).getAccountsByType("com.goyourlife.wsfms").length > 0) {
				String accountName = SyncFlow.preferences.getString(AutoSyncManager.appContext.getString(R.string._KEY_LAST_LOGIN_ACCOUNT_), null);
				isAccountExist = AccountManager.get(AutoSyncManager.appContext).getAccountsByType("com.goyourlife.wsfms")[0].name.equals(accountName)
					&& (SyncFlow.dataManager.countMembers() > 0);
			}

			if (!isAccountExist) {
				AutoSyncManager.logMessage("autoSyncRunnable, !isAccountExist, return");
				return;
			}

			// 兩種裝置皆未配對時不執行同步
			if (!CareProfile.profile.isReady() && !CareXProfile.profile.isReady()) {
				AutoSyncManager.logMessage("autoSyncRunnable, mCareConnection.isPaired() != true, FitSyncFlow.startSync() is not called");
				return;
			}

			AutoSyncManager.logMessage("autoSyncRunnable, call FitSyncFlow.startSync()");
			SyncFlow.startSync2(SyncScope.backgroundSync);// 單次「同步流程」執行

		} catch (Exception ex) {
			// Every Exception is caught and logged here, so no failure reaches the scheduler and
			// later runs still happen.
			StringWriter errors = new StringWriter();
			ex.printStackTrace(new PrintWriter(errors));
			AutoSyncManager.logMessage("autoSyncRunnable catch exception: " + errors.toString());
		}
	}
}
