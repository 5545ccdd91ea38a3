/*
 * Turns the current member's stored prescriptions into AlarmManager alarms that broadcast to
 * DrugNotificationPublisher. When dosing reminders are on, scheduleAllAlarms sets one daily
 * repeating alarm per dosing time; when follow-up reminders are on, it sets two one-shot follow-up
 * alarms. cancelAllAlarms rebuilds the same keys and cancels them. Each alarm is identified by a
 * key built from the drug name and stored as an Intent category, and the reminder text is built
 * here from string resources. A context from setContext or setFallbackContext must be set first,
 * or both entry points do nothing.
 */
package com.melridor.fit.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.DrugPrescription;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DrugNotificationScheduler {

    private static Context appContext = null;

    private static Context overrideContext = null;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setFallbackContext(Context context) {
        overrideContext = context;
    }

    /**
     * The context from setFallbackContext wins over appContext whenever both are set; the result
     * is null when neither is set, which the two public methods check.
     */
    private static Context getContext() {
        if (overrideContext != null) { return overrideContext; }
        else if (appContext != null) { return appContext; }
        else { return null; }
    }

    /**
     * 排程所有用藥與回診提醒
     */
    public static void scheduleAllAlarms() {
        if (getContext() != null) {
            List<DrugPrescription> list = SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId());

            for (DrugPrescription entry : list) {
                String drugName = entry.getDrugName();

                // Dosing Notify
                if (entry.isDosingNotify()) {
                    try {
                        // getDosingTime holds a JSON array of objects. A JSONException stops the
                        // remaining dose alarms of this entry only, and later entries are still
                        // scheduled.
                        JSONArray jArray = new JSONArray(entry.getDosingTime());

                        for (int i = 0; i < jArray.length(); i++) {
                            // alramTimestamp is seconds after midnight, e.g. 28800 for 08:00. A
                            // missing key yields -1 and is skipped, but the key index still
                            // follows the array position.
                            int alertTime = jArray.getJSONObject(i).optInt("alramTimestamp", -1);

                            if (alertTime != -1)
                                setDoseAlarm(buildDoseKey(drugName, i + 1), buildDoseMessage(entry), alertTime);
                        }

                    } catch (JSONException e) { e.printStackTrace(); }

                }

                // Return Notify
                if (entry.isFollowUpNotify()) {
                    Date returnDate = entry.getFollowUpDate();

                    // The same follow-up date feeds both alarms: one a week before the visit and
                    // one on the visit day.
                    setReturnAlarm1(buildReturnKey1(drugName), buildReturnDateMessage(entry), returnDate);
                    setReturnAlarm2(buildReturnKey2(drugName), buildReturnMessage(entry), returnDate);
                }

            }
        }
    }

    /**
     * 取消所有排程執行
     */
    public static void cancelAllAlarms() {

        // 先重設notificationId
        DrugNotificationPublisher.resetNotificationId();

        if (getContext() != null) {
            List<DrugPrescription> list = SyncFlow.dataManager.getRemindersById(SyncFlow.getCurrentMemberId());

            for (DrugPrescription entry : list) {
                String drugName = entry.getDrugName();

                // Dosing Notify
                try {
                    // Dose keys are cancelled whether or not dosing reminders are on now, so
                    // alarms set under an earlier setting are removed as well.
                    JSONArray jArray = new JSONArray(entry.getDosingTime());

                    for (int i = 0; i < jArray.length(); i++) {
                        int alertTime = jArray.getJSONObject(i).optInt("alramTimestamp", -1);

                        if (alertTime != -1)
                            cancelAlarm(buildDoseKey(drugName, i + 1));
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                // Return Notify
                cancelAlarm(buildReturnKey1(drugName));
                cancelAlarm(buildReturnKey2(drugName));
            }
        }
    }

    private static String buildDoseKey(String drugName, int index) {
        // For example, drugName "Med" with index 2 gives "MedDoseNotify2"; a null name becomes
        // "null" through String.valueOf, and entries with the same name share keys.
        return new StringBuilder(String.valueOf(drugName)).append("DoseNotify").append(index).toString();
    }

    private static String buildReturnKey1(String drugName) {
        return new StringBuilder(String.valueOf(drugName)).append("ReturnNotify1").toString();
    }

    private static String buildReturnKey2(String drugName) {
        return new StringBuilder(String.valueOf(drugName)).append("ReturnNotify2").toString();
    }

    private static void setDoseAlarm(String notifyKey, String notifyMessage, int alertTime) {
        AlarmManager alarmService = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), DrugNotificationPublisher.class);

        // The alarm is identified by the Intent's component plus this category, with request code
        // 0. PendingIntent matching uses filterEquals, which ignores extras, so cancelAlarm can
        // find the alarm with an Intent built without the message.
        intent.addCategory(notifyKey);
        intent.putExtra(DrugNotificationPublisher.contentExtra, notifyMessage);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // scheduling again updates the message text.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar today = Calendar.getInstance();
        long timeNow = today.getTimeInMillis();

        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        // For example, alertTime 28800 gives today at 08:00; if it is already 09:00, the time
        // moves to tomorrow at 08:00, and the alarm then repeats every INTERVAL_DAY.
        long triggerTime = today.getTimeInMillis() + alertTime * 1000;
        if (triggerTime <= timeNow) {
            triggerTime += 24 * 60 * 60 * 1000;
        }

        alarmService.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    private static void cancelAlarm(String notifyKey) {
        AlarmManager alarmService = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), DrugNotificationPublisher.class);

        intent.addCategory(notifyKey);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmService.cancel(pendingIntent);
    }

    private static void setReturnAlarm1(String notifyKey, String notifyMessage, Date triggerDate) {
        AlarmManager alarmService = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), DrugNotificationPublisher.class);

        intent.addCategory(notifyKey);
        intent.putExtra(DrugNotificationPublisher.contentExtra, notifyMessage);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alertDate = Calendar.getInstance();

        // Seven days earlier, e.g. a follow-up on the 20th alerts on the 13th at 00:00; a moment
        // already past fires at once, unless the visit day is over.
        alertDate.setTime(FitUtils.addDays(triggerDate, -7));
        alertDate.set(Calendar.HOUR_OF_DAY, 0);
        alertDate.set(Calendar.MINUTE, 0);
        alertDate.set(Calendar.SECOND, 0);

        // The cutoff is eight days after the alert's midnight, which is the midnight after the
        // visit day: for a visit on the 20th, no alarm is set from the 21st at 00:00 onward.
        if (alertDate.getTimeInMillis() + 8 * AlarmManager.INTERVAL_DAY <= System.currentTimeMillis()) {
            return;
        }

        alarmService.set(AlarmManager.RTC_WAKEUP, alertDate.getTimeInMillis(), pendingIntent);
    }

    private static void setReturnAlarm2(String notifyKey, String notifyMessage, Date triggerDate) {
        AlarmManager alarmService = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getContext(), DrugNotificationPublisher.class);

        intent.addCategory(notifyKey);
        intent.putExtra(DrugNotificationPublisher.contentExtra, notifyMessage);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar alertDate = Calendar.getInstance();

        alertDate.setTime(triggerDate);
        alertDate.set(Calendar.HOUR_OF_DAY, 0);
        alertDate.set(Calendar.MINUTE, 0);
        alertDate.set(Calendar.SECOND, 0);

        // A visit day already over sets no alarm.
        if (alertDate.getTimeInMillis() + AlarmManager.INTERVAL_DAY <= System.currentTimeMillis()) {
            return;
        }

        // A one-shot alarm at 00:00 of the visit day; during the visit day that moment has already
        // passed, so the alarm goes off at once.
        alarmService.set(AlarmManager.RTC_WAKEUP, alertDate.getTimeInMillis(), pendingIntent);
    }

    private static String buildDoseMessage(DrugPrescription dp) {
        String drugName = dp.getDrugName();
        String takeDose = dp.getDosage();
        String takeUsage = dp.getUsage();

        String[] dosageUnits = getContext().getResources().getStringArray(R.array.string_dose_reminder_dosage);
        String[] dosageUsage = getContext().getResources().getStringArray(R.array.string_dose_reminder_usage);

        String[] split;

        // getDosage is read as "number,unitIndex", e.g. "2,0" gives doseNumber 2 and unit index 0,
        // and getUsage as a single usage index. Non-numeric text or a missing part after the comma
        // throws here, and scheduleAllAlarms catches only JSONException.
        split = takeDose.split(",");

        int doseNumber = Integer.parseInt(split[0]);
        int doseUnit = Integer.parseInt(split[1]);
        int usageType = Integer.parseInt(takeUsage);

        // An index of 2 for unit or usage picks a template that leaves that part out; e.g. dosage
        // "1,2" with usage "2" yields reminder3 with only the drug name. The four branches cover
        // every combination.
        String notifyMessage = "";

        // 依劑量單位與用法的組合選擇提醒訊息
        if (doseUnit == 2 && usageType == 2)
            notifyMessage = String.format(getContext().getString(R.string.string_dose_reminder_reminder3), drugName);

        else if (doseUnit != 2 && usageType == 2)
            notifyMessage = String.format(getContext().getString(R.string.string_dose_reminder_reminder4), drugName, doseNumber, dosageUnits[doseUnit]);

        else if (doseUnit == 2 && usageType != 2)
            notifyMessage = String.format(getContext().getString(R.string.string_dose_reminder_reminder5), drugName, dosageUsage[usageType]);

        else if (doseUnit != 2 && usageType != 2)
            notifyMessage = String.format(getContext().getString(R.string.string_dose_reminder_reminder6), drugName, dosageUsage[usageType], doseNumber, dosageUnits[doseUnit]);

        return notifyMessage;
    }

    // 含回診日期的提醒訊息
    private static String buildReturnDateMessage(DrugPrescription dp) {
        String drugName = dp.getDrugName();
        Date returnDate = dp.getFollowUpDate();
        // The follow-up date is formatted with the shared AppConfig.dayFormat before being put
        // into the template alongside the drug name.
        String formattedDate = AppConfig.dayFormat.format(returnDate);

        return String.format(getContext().getString(R.string.string_dose_reminder_reminder2), drugName, formattedDate);
    }

    // 回診當日的提醒訊息
    private static String buildReturnMessage(DrugPrescription dp) {
        String drugName = dp.getDrugName();

        return String.format(getContext().getString(R.string.string_dose_reminder_reminder1), drugName);
    }

}
