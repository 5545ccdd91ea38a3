/*
 * Keeps the static state that ties the periodic background sync to the sync service's lifetime.
 * start stores the context, zeroes the run counter, passes the context to ReminderNotifier and
 * SyncFlow, creates a one-thread scheduler and registers the completion receiver. scheduleAutoSync
 * needs that scheduler, and stop unregisters the receiver before clearing the context, then
 * cancels the schedule and shuts the scheduler down. AutoSyncRunnable and SyncCompleteReceiver
 * read the shared context, counter and logMessage from here.
 */
package com.melridor.fit.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.model.DeviceInfoEntry;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 自動同步的排程管理。
 */
public class AutoSyncManager {

	/**
	 * Package-private so AutoSyncRunnable can open the database and query accounts with it; it is
	 * null outside start/stop, and then the receiver helpers do nothing.
	 */
	static Context appContext = null;// 服務的Context物件，用來進行資料庫存取。(以此Context物件注入到SyncFlow)
	private static ScheduledExecutorService scheduler = null;// 用以啟動Thread的執行序
	private static ScheduledFuture<?> syncFuture = null;// Task的執行狀態與結果。
	private static String logTag = "AutoSyncTask";
	/**
	 * 3,600,000 ms. Under scheduleAtFixedRate this is the spacing between run starts, and a run
	 * that overruns delays the next one rather than overlapping it.
	 */
	private static long syncIntervalMs = 60 * 60 * 1000;// 60分鐘 自動同步的時間間隔
	/**
	 * 180,000 ms, the repost delay used by the three TestHandlerRunnable classes.
	 */
	static long testIntervalMs = 3 * 60 * 1000;// 3分鐘，測試用Runnable的執行間隔
	/**
	 * Zeroed by both start and stop, so it counts runs within one service lifetime.
	 */
	static int syncRunCount = 0;// 紀錄autoSyncRunnable實際被執行次數

	/**
	 * 用於監聽「同步流程結束」廣播的物件
	 */
	private static BroadcastReceiver syncReceiver = new SyncCompleteReceiver();

	/**
	 * 自動同步時執行的Task
	 */
	private static Runnable autoSyncRunnable = new AutoSyncRunnable();

	/**
	 * 以下是為了除錯所設計的Runnable
	 */
	// 測試用ScheduledExecutorService物件
	private static ScheduledExecutorService testExecutor = null;// 測試排程執行用的物件
	private static ScheduledFuture<?> testFuture = null;// 測試排程執行的結果
	private static Runnable testExecutorRunnable = new TestExecutorRunnable();

	// 測試用Timer與TimerTask物件
	private static Timer testTimer = null;// 測試排程執行用的物件(TimerTask)
	private static TestTimerTask testTimerTask = null;// 測試排程執行的TimerTask

	// 測試用Handler物件
	static Handler testHandler1 = null;
	static Handler testHandler2 = null;
	private static HandlerThread handlerThread = null;
	static Handler testHandler3 = null;

	// 測試用Handler物件  所採用的Runnable物件
	static Runnable testHandlerRunnable1 = new TestHandlerRunnable1();
	static Runnable testHandlerRunnable2 = new TestHandlerRunnable2();
	static Runnable testHandlerRunnable3 = new TestHandlerRunnable3();

	/**
	 * 當同步服務(SyncService.java)啟動時，需要呼叫的函式。
	 */
	public final static void start(Context context) {

		appContext = context;
		syncRunCount = 0;
		ReminderNotifier.setServiceContext(appContext);
		SyncFlow.setAppContext(appContext);

		// 建立ScheduledExecutorService物件
		scheduler = Executors.newScheduledThreadPool(1);

		registerReceiver();
	}

	/**
	 * 當同步服務(SyncService.java)結束時，需要呼叫的函式。
	 */
	public final static void stop() {

		unregisterReceiver();// 須在清除appContext前取消註冊

		appContext = null;
		syncRunCount = 0;
		SyncFlow.setActivityContext(null);

		// 停止時先cancel掉自動同步的排程
		syncFuture.cancel(false);
		// cancel(false) above lets a run already in progress finish; shutdown then lets the single
		// thread end once it is idle.
		syncFuture = null;
		scheduler.shutdown();
		scheduler = null;
	}

	/**
	 * 排程要自動執行的同步流程。
	 */
	public final static void scheduleAutoSync() {

		// Requires start to have created scheduler first. The first run comes 600,000 ms after the
		// call, then one every syncIntervalMs; an exception escaping one run would suppress all
		// later runs.
		syncFuture = scheduler.scheduleAtFixedRate(autoSyncRunnable, 600000, syncIntervalMs, TimeUnit.MILLISECONDS);// 首次延遲10分鐘  600000=10分鐘
	}

	/**
	 * 註冊「同步流程結束」廣播監聽器
	 */
	private final static void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();// 建立廣播的意圖過濾器
		// Must equal the action that SyncCompleteReceiver checks in onReceive.
		intentFilter.addAction("_SYNC_FLOW_BROADCAST_");// 設定廣播值
		if (appContext != null) {
			appContext.registerReceiver(syncReceiver, intentFilter);// 註冊廣播事件
		}
	}

	/**
	 * 取消註冊「同步流程結束」廣播監聽器
	 */
	private final static void unregisterReceiver() {
		if (appContext != null) {
			try {
				appContext.unregisterReceiver(syncReceiver);// 取消註冊廣播事件
			} catch (IllegalArgumentException e) {
				// 接收器未註冊時會拋出IllegalArgumentException，忽略
			}
		}
	}

	/**
	 * 確認目前會員的裝置中是否有Care系列的裝置。
	 */
	static boolean hasCareSeriesDevice() {

		// Returns true at the first device whose productLine matches one of three exact,
		// case-sensitive values; an empty list gives false.
		List<DeviceInfoEntry> unsyncedDevices = SyncFlow.dataManager.getUnsyncedDevices(SyncFlow.getCurrentMemberId());

		for (DeviceInfoEntry info : unsyncedDevices) {

			if (info.productLine.equals("MelriDor_CARE") || info.productLine.equals("MelriDor_CAREX") || info.productLine.equals("MelriDor_CAREONE")) {

				return true;
			}
		}

		return false;
	}

	/* logging section */

	/**
	 * 用於輸出logcat訊息
	 * @param message
	 */
	static void logMessage(String message) {

		// 1. 呼叫內建logcat系統訊息輸出logcat
		Log.d(logTag, message);

		// 2. 呼叫自訂logcat系統訊息輸出
		String debugMsg = "[" + logTag + "], " + message;
		// This second copy goes through FitUtils using SyncFlow's context rather than appContext.
		FitUtils.logMessage(SyncFlow.getContext(), debugMsg);
	}

}
