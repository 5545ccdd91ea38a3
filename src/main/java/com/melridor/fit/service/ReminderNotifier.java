/*
 * Builds step, sleep and weight reminder texts from the member's stored data and delivers them
 * either as dialog text (take*DialogText) or as a system notification (show*Notification). Each
 * entry point rereads the on/off preference, asks a due check that compares a time saved in
 * SyncFlow.preferences with now, builds the text, and saves a new time only when the text is
 * non-empty. Steps and sleep keep separate dialog and notification keys, so showing one does not
 * hold back the other; weight has one key. Contexts are set from outside, the service context
 * preferred.
 */
package com.melridor.fit.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.WeightRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ReminderNotifier {
	/**
	 * Cache of the reminder switch, refreshed from preferences at the start of each take or show
	 * method and by setReminderEnabled.
	 */
	private static boolean reminderOn = false;
	// whether reminder is enable by default
	private static boolean defaultReminderEnabled = true;
	private static Context baseContext = null; 
	private static Context activityContext = null; 
	private static Context serviceContext = null; 
	/**
	 * Created lazily in showNotification from whichever context is current at the first call, then
	 * reused.
	 */
	private static NotificationManager notificationManager = null;

	public static void setActivityContext(Context context) {	
		activityContext = context; 
	}
	public static void setServiceContext(Context context) {	
		serviceContext = context; 
	}
	
	/**
	 * Service context wins over activity context; null when neither setter has run, in which case
	 * showNotification does nothing.
	 */
	private static Context getContext() {
		if (null != serviceContext) {
			return serviceContext ;
		} else if (null != activityContext) {
			return activityContext ;
		}
		
		return null;
	}

	//目前 Template 只有提供中文, 所以其他語系都會被 Reminder 關閉
	//確認目前語系是否有 Reminder 的支援
	public static boolean isReminderEnabled() {
		// Outside the accepted locales this returns false without reading the preference, even
		// when it is stored as true.
		if (isChineseLocale()) {
			return SyncFlow.preferences.getBoolean("_KEY_SETTING_REMINDER_", defaultReminderEnabled);
		} else {
			return false;
		}
	}

	//判斷目前 Locale 是否在我們可接受的範圍內
	//我們先判斷語系是否為中文
	public static boolean isChineseLocale() {
		Locale currentLocale = Locale.getDefault();

		// Locale.equals needs an exact match, and these five constants are only zh_TW and zh_CN,
		// so plain zh or zh_HK returns false.
		if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)
				|| currentLocale.equals(Locale.TAIWAN)
				|| currentLocale.equals(Locale.CHINA)
				|| currentLocale.equals(Locale.PRC)
				|| currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return true;
		} else {
			return false;
		}
	}


	public static void setReminderEnabled(boolean isEnable) {
		// commit writes synchronously, so a following isReminderEnabled on this thread reads the
		// new value.
		SyncFlow.preferences.edit().putBoolean("_KEY_SETTING_REMINDER_", isEnable).commit();
		reminderOn = isEnable;
	}

	//Dialog version
	public static String takeStepDialogText() {
		String dialogText = "";

		// No dashboard instance means no text and no timestamp change.
		if (DashboardActivity.instance == null) {
			return dialogText;
		}

		// Going through isReminderEnabled also applies the locale check, so reminders stay off
		// outside the accepted locales.
		reminderOn = isReminderEnabled();

		if (reminderOn && isStepReminderDue(ReminderType.Dialog)) {
			dialogText = buildStepReminderText();
			// Only a non-empty text marks the dialog reminder sent, so an empty result leaves it
			// due on the next call.
			if (dialogText.length() != 0) {
				markStepReminderSent(ReminderType.Dialog);
			}
		}

		return dialogText;
	}

	// Notification Version
	public static void showStepNotification()
	{
		// The notification path also needs the dashboard instance, even though it posts through
		// the service context when one is set.
		if (DashboardActivity.instance == null) {
			return;
		}
		
		reminderOn = isReminderEnabled();

		if (reminderOn && isStepReminderDue(ReminderType.Notification)) {
			String notificationText = buildStepReminderText();
			if (notificationText.length() != 0) {
				// Fixed id 1000 means a newer step notification replaces an older one still shown;
				// sleep uses 1001 so the two coexist.
				showNotification(notificationText, 1000);
				markStepReminderSent(ReminderType.Notification);
			}
		}
	}

	public static String takeSleepDialogText() {
		String dialogText = "";

		if (DashboardActivity.instance == null) {
			return dialogText;
		}

		reminderOn = isReminderEnabled();

		if (reminderOn && isSleepReminderDue(ReminderType.Dialog)) {
			dialogText = buildSleepReminderText();
			if (dialogText.length() != 0) {
				markSleepReminderSent(ReminderType.Dialog);
			}
		}

		return dialogText;
	}

	public static void showSleepNotification()
	{
		if (DashboardActivity.instance == null) {
			return;
		}
		
		reminderOn = isReminderEnabled();

		if (reminderOn && isSleepReminderDue(ReminderType.Notification)) {
			String notificationText = buildSleepReminderText();
			if (notificationText.length() != 0) {
				showNotification(notificationText, 1001);
				markSleepReminderSent(ReminderType.Notification);
			}
		}
	}
	
	public static String takeWeightDialogText() {
		String dialogText = "";

		if (DashboardActivity.instance == null) {
			return dialogText;
		}

		reminderOn = isReminderEnabled();

		// Due only when the newest weight record is newer than the saved time.
		if (reminderOn && isWeightReminderDue()) {
			dialogText = buildWeightReminderText();
			if (dialogText.length() != 0) {
				// When due but the text is empty, for example one record and no goal, the time is
				// not saved and it stays due.
				saveWeightReminderTime();
			}
		} else {
			//不管 Reminder 是否有開啟，就算沒開，
			//也要把目前的時間存起來，否則開啟 Reminder 之後會一直有訊息
			saveWeightReminderTime();
		}
		return dialogText;
	}

	private static void showNotification(String message, int notifyId) {
		if (getContext() == null) {
			return;
		}
		//嘗試使用 Notification 出來
		if (notificationManager == null) {
			notificationManager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		}

		Notification.Builder nBuilder = new Notification.Builder(getContext());
		nBuilder.setSmallIcon(R.drawable.icon_logo_notification);
		nBuilder.setContentTitle(getContext().getString(R.string.app_name2));
		nBuilder.setContentText(message);
		nBuilder.setAutoCancel(true);
		nBuilder.setOngoing(false);
		// Tapping opens the app's own launch activity; with request code 0 and no flags every
		// reminder maps to the same PendingIntent.
		Intent intent = new Intent(getContext().getPackageManager().getLaunchIntentForPackage("com.melridor.fit"));
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, intent, 0);
		nBuilder.setContentIntent(contentIntent);
		Notification notification = nBuilder.build();
		notification.priority = Notification.PRIORITY_DEFAULT;
		notificationManager.notify(notifyId, notification);
	}


	private static String buildStepReminderText() {
		long previousSteps = 0;
		long currentSteps = 0;
		StepRank rank = StepRank.First;

		// Indexes 0 and 1 bound the previous full week, 2 and 3 the last full week, as
		// getWeekDateRanges returns them.
		ArrayList<Date> datePeriods = getWeekDateRanges();
		ArrayList<ActivityEntry> data1 = SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(), datePeriods.get(0), datePeriods.get(1));
		ArrayList<ActivityEntry> data2 = SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(), datePeriods.get(2), datePeriods.get(3));

		//動作排行統計
		for (int index = 0, size = data1.size(); index < size; index++) {
			previousSteps += data1.get(index).getSteps();
		}

		// Weekly total over a fixed 7 with integer division gives a daily average, e.g. 70,004
		// steps becomes 10,000; days without entries still count.
		previousSteps = previousSteps / 7;

		for (int index = 0, size = data2.size(); index < size; index++) {
			currentSteps += data2.get(index).getSteps();
		}

		currentSteps = currentSteps / 7;

		rank = computeRank(currentSteps, previousSteps);
		return getStepRankMessage(rank);
	}

	// 回傳 [前一週開始, 前一週結束, 最後一個完整週開始, 最後一個完整週結束]
	private static ArrayList<Date> getWeekDateRanges()
	{
		ArrayList<Date> resultRange = new ArrayList<Date>();
		Calendar calendar = null;
		int weekday = 0;
		Date latestDate = null;
		Date previousDate = null;
		Date currentDate = null;
		Date beginDate = null;

		//目前時間
		calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		weekday = calendar.get(Calendar.DAY_OF_WEEK);
		calendar.get(Calendar.HOUR_OF_DAY);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		currentDate = calendar.getTime();

		//轉換到最後一個完整週的星期日
		int diff = 0;
		// Maps today to the latest Sunday strictly before it: Wednesday gives -3, and Sunday gives
		// -7, so the running week is never included.
		switch (weekday) {
		case Calendar.SUNDAY:
			diff = -7;
			break;
		case Calendar.MONDAY:
			diff = -1;
			break;
		case Calendar.TUESDAY:
			diff = -2;
			break;
		case Calendar.WEDNESDAY:
			diff = -3;
			break;
		case Calendar.THURSDAY:
			diff = -4;
			break;
		case Calendar.FRIDAY:
			diff = -5;
			break;
		case Calendar.SATURDAY:
			diff = -6;
			break;
		}

		latestDate = FitUtils.addDays(currentDate, diff);

		//找出最後一個完整週的第一天，星期一
		calendar.setTime(FitUtils.addDays(latestDate, -6));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		beginDate = calendar.getTime();

		//找出前一週的星期日
		calendar.setTime(FitUtils.addDays(beginDate, -1));
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		previousDate = calendar.getTime();

		//找出前一週的星期一
		calendar.setTime(FitUtils.addDays(previousDate, -6));
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		resultRange.add(calendar.getTime());
		resultRange.add(previousDate);
		resultRange.add(beginDate);
		resultRange.add(latestDate);

		return resultRange;
	}


	//依照與前一週相比的步數增減百分比，分成六個等級
	private static StepRank computeRank(long currentSteps, long previousSteps) {
		StepRank rank = StepRank.First;
		double percent = 0;

		// percent is computed in long arithmetic, truncated toward zero, then stored as double:
		// 5,000 now against 8,000 before gives -300,000/8,000 = -37, rank Third.
		if (previousSteps != 0) {
			percent = (currentSteps - previousSteps) * 100 / previousSteps;
		} else {
			// With no previous steps, zero now counts as a full drop (First), while any steps give
			// currentSteps times 100, so 1 step lands on exactly 100 (Fifth) and 2 or more on
			// Sixth.
			if (currentSteps == 0) {
				percent = -100; //等同現在周沒有走
			} else {
				percent = (currentSteps - previousSteps) * 100 / 1;
			}
		}

		if (percent <= -100) {
			rank = StepRank.First;
		} else if (-100 < percent && percent <= -60) {
			rank = StepRank.Second;
		} else if (-60 < percent && percent < 0) {
			rank = StepRank.Third;
		} else if (0 <= percent && percent <= 60) {
			rank = StepRank.Fourth;
		} else if (60 < percent && percent <= 100) {
			rank = StepRank.Fifth;
		} else {
			rank = StepRank.Sixth;
		}

		return rank;
	}

	private static String getStepRankMessage(StepRank rank) {
		String rankMessage = "";
		double tickNumber = Math.random();

		//1. 要產生一個隨機數，決定回傳 1 或 2
		//2. 使用對應行為的訊息
		//這裡的總共的版本數為 2 版

		switch (rank) {
		case First:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_1_1) : getContext().getString(R.string.string_reminder_step_rank_1_2);
			break;
		case Second:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_2_1) : getContext().getString(R.string.string_reminder_step_rank_2_2);
			break;
		case Third:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_3_1) : getContext().getString(R.string.string_reminder_step_rank_3_2);
			break;
		case Fourth:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_4_1) : getContext().getString(R.string.string_reminder_step_rank_4_2);
			break;
		case Fifth:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_5_1) : getContext().getString(R.string.string_reminder_step_rank_5_2);
			break;
		case Sixth:
			rankMessage = tickNumber < 0.5 ? getContext().getString(R.string.string_reminder_step_rank_6_1) : getContext().getString(R.string.string_reminder_step_rank_6_2);
			break;
		}

		return rankMessage;
	}

	//這裡是使用到 Enum ReminderType, 用來控制 Dialog 或 Notification 的狀況
	private static boolean isStepReminderDue(ReminderType type) {
		//1. 找出最後發出通知
		//如果沒有發現時間，那一定沒有送過通知，那就能夠傳送
		//2. 找到時間，看看是否在星期一，如果是星期一，則看看是否在下個星期一的9:00之後(或相等)
		//3. 找到時間，如果不在星期一，則看是否在最近的那一個禮拜一之後(或相等)
		String reminderTime = null;
		switch (type) {
		case Dialog:
			reminderTime = SyncFlow.preferences.getString("_STEP_REMINDER_TIME_DIALOG_", null);
			break;
		case Notification:
			reminderTime = SyncFlow.preferences.getString("_STEP_REMINDER_TIME_NOTIFICATION_", null);
			break;
		}

		// No stored time for this type means it was never sent, so it is due at once whatever the
		// day.
		if (null == reminderTime) {
			return true; // step reminder is due
		}

		try {
			Date currentTime = new Date();
			Date previousTime = AppConfig.dateTimeFormat.parse(reminderTime);
			boolean pushMessage = false;
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(previousTime);
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK); //1 = Sunday
			//先把小時/分鐘/秒，全部以 0 代換
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// previousDate is the send day at 00:00:00, so beforeToday measures from that midnight
			// and the send's time of day does not move the threshold.
			Date previousDate = calendar.getTime();
			calendar.setTime(currentTime);
			int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			int beforeToday = FitUtils.daysBetween(previousDate, currentTime);

			// Each weekday threshold reaches the Monday after the send: sent Tuesday, 6 days later
			// is Monday, due at any hour; sent Monday, it waits 7 days and until 9:00.
			switch (dayOfWeek) { //從星期一開始檢查
			case Calendar.MONDAY:

				//星期一送過的，要等到下個星期一的 9:00 之後
				if (beforeToday > 7 || (beforeToday == 7 && hourOfDay >= 9)) {
					pushMessage = true;
				}

				break;
			case Calendar.TUESDAY:

				//必需要等到星期一的規範被滿足之後，才能通知
				if (beforeToday >= 6) {
					pushMessage = true;
					break;
				}

				break;
			case Calendar.WEDNESDAY:

				if (beforeToday >= 5) {
					pushMessage = true;
					break;
				}

				break;
			case Calendar.THURSDAY:

				if (beforeToday >= 4) {
					pushMessage = true;
					break;
				}

				break;
			case Calendar.FRIDAY:

				if (beforeToday >= 3) {
					pushMessage = true;
					break;
				}

				break;
			case Calendar.SATURDAY:

				if (beforeToday >= 2) {
					pushMessage = true;
					break;
				}

				break;
			case Calendar.SUNDAY:

				if (beforeToday >= 1) {
					pushMessage = true;
					break;
				}

				break;
			}

			return pushMessage;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void markStepReminderSent(ReminderType type) {
		Date currentTime = new Date();
		// Stored in AppConfig.dateTimeFormat, the same format isStepReminderDue parses back.
		String currentTimeText = AppConfig.dateTimeFormat.format(currentTime);
		switch (type) {
		case Dialog:
			SyncFlow.preferences.edit().putString("_STEP_REMINDER_TIME_DIALOG_", currentTimeText).commit();
			break;
		case Notification:
			SyncFlow.preferences.edit().putString("_STEP_REMINDER_TIME_NOTIFICATION_", currentTimeText).commit();
			break;
		}
	}

	// 統計最近一天的睡眠時間與深睡時間
	private static String buildSleepReminderText() {
		String totalStatisticText = "";
		String deepSleepText = "";
		long totalSleep = 0;
		long deepSleep = 0;

		Date currentDate = new Date();
		Date beginDate = FitUtils.addDays(currentDate, -1);
		Date endDate = currentDate;

		ArrayList<SleepRecord> sleepData = SyncFlow.dataManager.getSleepBetween(SyncFlow.getCurrentMemberId(), beginDate, endDate);
		ArrayList<ActivityEntry> activityData = SyncFlow.dataManager.getActivitiesBetween(SyncFlow.getCurrentMemberId(), beginDate, endDate);
		Date startTime = null;

		// With no sleep records startTime stays null and the activity scan below skips every
		// entry.
		if (sleepData.size() > 0) {
			startTime = sleepData.get(0).timestamp;
		}

		Date tempTime = null;
		long tempEndTime = 0;

		// 先找出剛開始睡覺的時間
		for (ActivityEntry entry : activityData) {
			if ((startTime == null) || (entry.timestamp.getTime() >= startTime.getTime())) {
				continue;
			}

			if ((startTime.getTime() - entry.timestamp.getTime()) <= 10 * 60 * 1000) {
				tempTime = entry.timestamp;
			}

			break;
		}

		// 根據每一個元素，累積睡眠的時間，並且確認是否為深睡狀態
		for (SleepRecord entry : sleepData) {
			// A gap over 10 minutes from the previous end opens a new segment that starts 10
			// minutes before the record, or at the first earlier activity entry in list order when
			// it lies within those 10 minutes; tempEndTime starts at 0, so the first record always
			// opens one.
			if ((entry.timestamp.getTime() - tempEndTime) > 10 * 60 * 1000) {
				tempEndTime = entry.timestamp.getTime() - 10 * 60 * 1000;

				for (ActivityEntry formerEntry : activityData) {
					if (formerEntry.timestamp.getTime() < entry.timestamp.getTime()) {
						//如果動作時間與紀錄時間在 10 分鐘之內，則為開始睡眠時間
						if ((entry.timestamp.getTime() - formerEntry.timestamp.getTime()) <= 10 * 60 * 1000) {
							tempEndTime = formerEntry.timestamp.getTime();
						}

						break;
					}
				}
			}

			// Each record adds the time since the previous end, e.g. records at 23:00 and 23:05
			// add 10 then 5 minutes; the divide-and-multiply by 60 drops the remainder below a
			// multiple of 60 ms, so 604,990 becomes 604,980.
			long len = (int) ((entry.timestamp.getTime() - tempEndTime) / (60)) * 60;
			totalSleep += len;

			if (entry.score < 4) { //依據 score 來看，score >= 4 不算深睡
				deepSleep += len;
			}

			tempEndTime = entry.timestamp.getTime();
		}

		//先轉換為分鐘
		int totalMinutes = (int) (totalSleep / 1000 / 60);
		int deepMinutes = (int) (deepSleep / 1000 / 60);

		if (totalMinutes == 0) {
			totalStatisticText = getContext().getString(R.string.string_reminder_sleep_total_1);
			deepSleepText = "";
		} else {
			totalStatisticText = getSleepTotalText(totalMinutes);
			deepSleepText = getSleepDeepText(deepMinutes);
		}

		return totalStatisticText + deepSleepText;
	}

	/**
	 * Bands in minutes are under 240, under 360, under 480, then 480 or more; e.g. 300 minutes
	 * picks total_3.
	 */
	private static String getSleepTotalText(int sleepTime) {
		String text = "";

		if (sleepTime == 0) {
			text = getContext().getString(R.string.string_reminder_sleep_total_1);
		} else if (sleepTime < 4 * 60) {
			text = getContext().getString(R.string.string_reminder_sleep_total_2);
		} else if (sleepTime < 6 * 60) {
			text = getContext().getString(R.string.string_reminder_sleep_total_3);
		} else if (sleepTime < 8 * 60) {
			text = getContext().getString(R.string.string_reminder_sleep_total_4);
		} else {
			text = getContext().getString(R.string.string_reminder_sleep_total_5);
		}

		return text;
	}

	private static String getSleepDeepText(int sleepDeep) {
		String text = "";

		// E.g. 200 deep minutes picks deep_1 and 400 picks deep_3.
		if (sleepDeep < 4 * 60) {
			text = getContext().getString(R.string.string_reminder_sleep_deep_1);
		} else if (sleepDeep < 6 * 60) {
			text = getContext().getString(R.string.string_reminder_sleep_deep_2);
		} else {
			text = getContext().getString(R.string.string_reminder_sleep_deep_3);
		}

		return text;
	}

	private static boolean isSleepReminderDue(ReminderType type) {
		String reminderTime = null;

		switch (type) {
		case Dialog:
			reminderTime = SyncFlow.preferences.getString("_SLEEP_REMINDER_TIME_DIALOG_", null);
			break;
		case Notification:
			reminderTime = SyncFlow.preferences.getString("_SLEEP_REMINDER_TIME_NOTIFICATION_", null);
			break;
		}

		if (null == reminderTime) {
			return true; // sleep reminder is due
		}

		boolean pushMessage = false;

		try {
			Date currentTime = new Date();
			Date previousTime = AppConfig.dateTimeFormat.parse(reminderTime);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(previousTime);
			//先把小時/分鐘/秒，全部以 0 代換
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			Date previousDate = calendar.getTime();
			calendar.setTime(currentTime);
			int beforeToday = FitUtils.daysBetween(previousDate, currentTime);

			// Due at most once per calendar day and only from 9:00 on: sent at 22:00, it becomes
			// due again at 9:00 the next day.
			if (beforeToday >= 1) {
				if (currentTime.getHours() >= 9) {
					pushMessage = true;
				}
			}

			return pushMessage;
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	private static void markSleepReminderSent(ReminderType type) {
		Date currentTime = new Date();
		// Same format as the step timestamps, parsed back by isSleepReminderDue.
		String currentTimeText = AppConfig.dateTimeFormat.format(currentTime);
		switch (type) {
		case Dialog:
			SyncFlow.preferences.edit().putString("_SLEEP_REMINDER_TIME_DIALOG_", currentTimeText).commit();
			break;
		case Notification:
			SyncFlow.preferences.edit().putString("_SLEEP_REMINDER_TIME_NOTIFICATION_", currentTimeText).commit();
			break;
		}
	}

	//有體重目標時，與目標的參考體重比較
	//沒有體重目標時，比較最後兩筆的體重資料
	private static String buildWeightReminderText() {
		String defaultText = "";
		MemberProfile m = SyncFlow.getCurrentMember();
		// The code treats the last element as the newest weight and the one before it as the
		// previous weight.
		ArrayList<WeightRecord> data = SyncFlow.dataManager.getWeightsAscending(m.getMemberId());
		float currentWeight = 0;
		float refWeight = 0;
		Date currentTime = null;
		boolean existTwoRecords = false;
		int size = data.size();

		if (size != 0) {
			currentWeight = data.get(size - 1).weight;
			currentTime = data.get(size - 1).timestamp;
		}

		boolean goalON = m.weightGoal.active;

		// With a goal, text appears only while the newest weight is above targetWeight, and the
		// comparison uses this week's target rather than the previous record.
		if (goalON) {
			refWeight = m.weightGoal.targetWeightThisWeek;

			if (m.weightGoal.targetWeight < currentWeight) {
				defaultText = buildWeightMessage(goalON, currentWeight, refWeight);
			}
		} else {
			// Without a goal, the newest weight is compared with the one before it; fewer than two
			// records give empty text.
			if (size >= 2) {
				refWeight = data.get(size - 2).weight;
				existTwoRecords = true;
			}

			if (!existTwoRecords) {
				return defaultText; //資料不足，不發文
			}

			defaultText = buildWeightMessage(goalON, currentWeight, refWeight);
		}

		return defaultText;
	}

	private static String buildWeightMessage(boolean goalON, float currentWeight, float refWeight) {
		String returnMessage = "";
		// A positive difference is a gain: 71.5 against 71.0 gives 0.5, which fatKgToKcal turns
		// into 3850 and fatKgToJoules into 128000.
		float wtDifference = currentWeight - refWeight;

		//目標體重數值為空白時
		if (!goalON) {
			// 1. 沒有體重目標，只與上一筆體重紀錄比較
			// 2. 1kg = 7700kcal = 256000
			double random = Math.random();

			//如果與上次測量體重相比有輕 / 胖
			if (wtDifference > 0f) { //胖了 x 公斤，折合xxx kcal (or xxx 焦耳)
				int k_cal = fatKgToKcal(wtDifference);
				int kjoul = fatKgToJoules(wtDifference);
				// The two gain variants take different argument orders, (difference, kcal, joules)
				// versus (joules, kcal), so each resource string must match its own order.
				returnMessage = random < 0.5 ? String.format(getContext().getString(R.string.string_reminder_weight_no_goal_1_1), wtDifference, k_cal, kjoul) : String.format(getContext().getString(R.string.string_reminder_weight_no_goal_1_2), kjoul, k_cal);
			} else {
				// Exact float equality, so any tiny difference counts as a gain or a loss.
				if (wtDifference == 0f) { //持平
					returnMessage = random < 0.5 ? getContext().getString(R.string.string_reminder_weight_no_goal_2_1) : getContext().getString(R.string.string_reminder_weight_no_goal_2_2);
				} else { //瘦了 x 公斤
					// Losses pass the absolute value, so the format receives a positive amount.
					returnMessage = random < 0.5 ? String.format(getContext().getString(R.string.string_reminder_weight_no_goal_3_1), Math.abs(wtDifference)) : getContext().getString(R.string.string_reminder_weight_no_goal_3_2);
				}
			}
		} else {
			//目標體重數值非空白時
			if (wtDifference > 0f) { //增加體重
				int k_cal = fatKgToKcal(wtDifference);
				int kjoul = fatKgToJoules(wtDifference);
				// The goal message passes this week's target weight first, then the gain and its
				// two energy figures.
				returnMessage = String.format(getContext().getString(R.string.string_reminder_weight_with_goal_1), refWeight, wtDifference, k_cal, kjoul);
			} else {
				if (wtDifference == 0f) {
					returnMessage = getContext().getString(R.string.string_reminder_weight_with_goal_2);
				} else {
					returnMessage = String.format(getContext().getString(R.string.string_reminder_weight_with_goal_3), Math.abs(wtDifference));
				}
			}
		}

		return returnMessage;
	}

	// 1kg = 7700kcal
	private static int fatKgToKcal(float wtDifference) {

		// Rounded to the nearest whole number; a 0.25 kg change gives 1925.
		return Math.round(7700f * wtDifference);
	} 

	private static int fatKgToJoules(float wtDifference) { 
		return Math.round(256000f * wtDifference); 
	}

	//當沒有最新體重資料時，不符合提醒條件
	//如果最新體重資料的時間超過 reminderTime，則提供數據
	private static boolean isWeightReminderDue() {
		long reminderTime = SyncFlow.preferences.getLong("_WEIGHT_REMINDER_TIME_", 0);
		Date currentTime = null;
		ArrayList<WeightRecord> data = SyncFlow.dataManager.getWeightsAscending(SyncFlow.getCurrentMemberId());
		int size = data.size();

		if (size != 0) {
			currentTime = data.get(size - 1).timestamp;
		}

		// The default 0 makes any record due until a time has been saved; only the newest record's
		// timestamp is checked.
		return (currentTime != null) && (currentTime.getTime() > reminderTime);
	}

	//把目前時間記錄下來
	private static void saveWeightReminderTime() {
		Date currentTime = new Date();
		long timeInMillis = currentTime.getTime();
		// Stores the current wall-clock time, so a later weigh-in counts as new only when its
		// timestamp is after this moment.
		SyncFlow.preferences.edit().putLong("_WEIGHT_REMINDER_TIME_", timeInMillis).commit();
	}
}
