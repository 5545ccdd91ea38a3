/*
 * Builds a sorted list of date strings from four record lists, after first rebuilding the sleep
 * list from the data manager. Each SleepRecord passed in only selects a day. All of that day's
 * sleep records for the current member are fetched, re-dated through isoDateFormat, and reduced to
 * one per timestamp. The last* fields then hold each list's final index, or -1 when the list is
 * empty.
 */
package com.melridor.fit.ui.data;

import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.WeightRecord;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class RecordTimeline {
    public ArrayList<WeightRecord> steps;
    public ArrayList<ActivityEntry> weightRecords;
    public ArrayList<SleepRecord> timeEntries;
    public ArrayList<BloodPressureEntry> bodyRecords;
    public ArrayList<String> dates;
    public int lastStepIndex = 0;
    public int lastWeightIndex = 0;
    public int lastTimeIndex = 0;
    public int lastBodyIndex = 0;
    public int lastDateIndex = 0;

    public RecordTimeline(
            ArrayList<WeightRecord> steps,
            ArrayList<ActivityEntry> weightRecords,
            ArrayList<SleepRecord> timeEntries,
            ArrayList<BloodPressureEntry> bodyRecords) {

        this.steps = steps;
        this.weightRecords = weightRecords;

        this.bodyRecords = bodyRecords;
        ArrayList<com.melridor.fit.model.SleepRecord> deviceSleepRecords = new ArrayList<>();
        for (com.melridor.fit.model.SleepRecord sleepRecord : timeEntries) {
            // End of the record's day at 23:59:59 local time; subtracting 86,399,000 ms gives
            // 00:00:00 of the same day.
            Date tomorrow = new Date(sleepRecord.timestamp.getTime());
            tomorrow.setHours(23);
            tomorrow.setMinutes(59);
            tomorrow.setSeconds(59);

            Date yesterday = new Date(tomorrow.getTime() - 86399000);
            ArrayList<com.melridor.fit.model.SleepRecord> deviceList = null;
            try {
                // A day passed twice is fetched twice; the timestamp filter below drops the
                // repeats.
                deviceList = SyncFlow.dataManager.getSleepBetween(SyncFlow.getCurrentMemberId(), yesterday, tomorrow);
                Date standardTimestamp = new Date(sleepRecord.timestamp.getTime());
                standardTimestamp.setHours(21);
                standardTimestamp.setMinutes(0);
                standardTimestamp.setSeconds(0);
                // records after 21:00 are counted for the following day
                for (int i = 0; i < deviceList.size(); i++) {
                    // A record after 21:00 is shifted 24 hours first, so 22:30 on day D is dated
                    // D+1 and 07:00 stays on D. The format-parse round trip then cuts it to
                    // isoDateFormat's precision, changing the fetched objects themselves.
                    if (deviceList.get(i).timestamp.after(standardTimestamp)) {
                        deviceList.get(i).timestamp = AppConfig.isoDateFormat.parse(AppConfig.isoDateFormat.format(new Date(deviceList.get(i).timestamp.getTime() + 86400000)));
                    } else {
                        deviceList.get(i).timestamp = AppConfig.isoDateFormat.parse(AppConfig.isoDateFormat.format(deviceList.get(i).timestamp));
                    }
                    deviceSleepRecords.add(deviceList.get(i));
                }
            } catch (ParseException e) {
                // A parse failure ends that day's loop, so any later records in its fetched list
                // are not added.
                e.printStackTrace();
            }
        }

        // keep only the first record of each day
        this.timeEntries = new ArrayList<>();
        for (com.melridor.fit.model.SleepRecord item : deviceSleepRecords) {
            boolean hasOld = false;
            for (com.melridor.fit.model.SleepRecord i : this.timeEntries) {
                if (i.timestamp.equals(item.timestamp)) {
                    hasOld = true;
                    break;
                }
            }
            if (!hasOld) {
                this.timeEntries.add(item);
            }
        }

        // Each index is size - 1, so -1 for an empty list; lastTimeIndex counts the filtered sleep
        // list, not the argument.
        lastStepIndex = steps.size() - 1;
        lastWeightIndex = weightRecords.size() - 1;
        lastTimeIndex = this.timeEntries.size() - 1;
        lastBodyIndex = bodyRecords.size() - 1;

        // Dates from steps are added as they are, repeats included; the other lists add only dates
        // not already present.
        this.dates = new ArrayList<String>();
        for (WeightRecord item : steps) {
            String dateString = AppConfig.isoDateFormat.format(item.timestamp);
            this.dates.add(dateString);
        }

        for (ActivityEntry item : weightRecords) {
            String dateString = AppConfig.isoDateFormat.format(item.timestamp);
            if (dates.contains(dateString) == false) {
                dates.add(dateString);
            }
        }

        for (SleepRecord item : this.timeEntries) {
            String dateString = AppConfig.isoDateFormat.format(item.timestamp);
            if (dates.contains(dateString) == false) {
                dates.add(dateString);
            }
        }

        for (BloodPressureEntry item : bodyRecords) {
            String dateString = AppConfig.isoDateFormat.format(item.getTimestamp());
            if (dates.contains(dateString) == false) {
                dates.add(dateString);
            }
        }

        // Today's date is always added, so dates is never empty and lastDateIndex is at least 0.
        if(this.dates.size() == 0){
            this.dates.add(AppConfig.isoDateFormat.format(new Date()));
        }else {
            if (dates.contains(AppConfig.isoDateFormat.format(new Date())) == false) {
                dates.add(AppConfig.isoDateFormat.format(new Date()));
            }
        }
        // Sorted as strings, so the order follows isoDateFormat's text.
        Collections.sort(this.dates);
        this.lastDateIndex = this.dates.size() - 1;
    }
}
