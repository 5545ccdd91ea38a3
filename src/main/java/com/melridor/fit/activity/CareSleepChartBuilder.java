/*
 * Turns a list of sleep records into per-day totals for the sleep chart and passes them to
 * CareDetailSleepChart.showSleepData. Records are first split into consecutive runs that share a
 * day key. Each run becomes SleepSegment objects whose durations are summed into total, deep and
 * light minutes, and activity entries from the stages list only move the start of a segment that
 * follows a gap. Working lists and result arrays live in fields of the chart and are reset between
 * days.
 */
package com.melridor.fit.activity;

import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.SleepRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

class CareSleepChartBuilder implements Runnable {

    final CareDetailSleepChart chart;
    private final ArrayList records;
    private final ArrayList stages;

    CareSleepChartBuilder(CareDetailSleepChart paramCareDetailSleepChart, ArrayList paramRecords, ArrayList paramStages)
    {
        this.chart = paramCareDetailSleepChart;
        this.records = paramRecords;
        this.stages = paramStages;
    }

    public void run()
    {
        // With no records, no chart field is touched and showSleepData is not called.
        if (this.records.size() > 0)
        {
          this.chart.sleepRecords = new ArrayList();
          ArrayList recordList = new ArrayList();
          ArrayList dayGroups = new ArrayList();
          // Records after 21:00 are counted toward the following day
          Date firstCutoff = new Date(((SleepRecord)this.records.get(0)).timestamp.getTime());
          firstCutoff.setHours(21);
          firstCutoff.setMinutes(0);
          firstCutoff.setSeconds(0);
          String  dateString;
          // The day key is an ISO date string; a first record at 22:30 on the 3rd gets the 4th as
          // its key, and one at 06:00 on the 4th also keeps the 4th, so both fall in one night.
          if (((SleepRecord)this.records.get(0)).timestamp.after(firstCutoff))
            dateString = AppConfig.isoDateFormat.format(new Date(86400000L + ((SleepRecord)this.records.get(0)).timestamp.getTime()));
          else
            dateString = AppConfig.isoDateFormat.format(new Date(((SleepRecord)this.records.get(0)).timestamp.getTime()));

          for (int i = 0; i < this.records.size(); i++)
          {
            SleepRecord sleepRecord = (SleepRecord)this.records.get(i);
            Date recordDate = new Date(sleepRecord.timestamp.getTime());

            Date cutoff = new Date(sleepRecord.timestamp.getTime());
            cutoff.setHours(21);
            cutoff.setMinutes(0);
            cutoff.setSeconds(0);

            if (sleepRecord.timestamp.after(cutoff)) {
              recordDate = new Date(sleepRecord.timestamp.getTime() + 86400000L);
            }

            // A group starts only when the key differs from the previous record's, so groups are
            // consecutive runs; records of one day that aren't adjacent in the input form separate
            // groups.
            if (!dateString.equalsIgnoreCase(AppConfig.isoDateFormat.format(recordDate)))
            {
              String nextDateString = AppConfig.isoDateFormat.format(recordDate);
              dateString = nextDateString;
              dayGroups.add(recordList);
              recordList = new ArrayList();
            }

            recordList.add(sleepRecord);
          }

          // The loop never closes the last run, so it is added here; dayGroups therefore has at
          // least one entry, and each result array gets one slot per group.
          dayGroups.add(recordList);

          long[] sleepDuration = new long[dayGroups.size()];
          long[] awakeDuration = new long[dayGroups.size()];
          long[] totalDuration = new long[dayGroups.size()];

          this.chart.labels = new String[dayGroups.size()];
          this.chart.dateLabels = new String[dayGroups.size()];
          this.chart.deepSleepMinutes = new int[dayGroups.size()];
          this.chart.lightSleepMinutes = new int[dayGroups.size()];
          this.chart.totalSleepMinutes = new int[dayGroups.size()];

          long lastTimestamp = 0L;
          for (int groupIndex = 0; groupIndex < dayGroups.size(); groupIndex++) {
            // sleepItems is replaced by a new list at the end of each pass, so from the second
            // group on it holds just that group's records; reversing puts the group's last input
            // record at index 0, and that record sets both labels.
            this.chart.sleepItems.addAll((Collection)dayGroups.get(groupIndex));
            Collections.reverse(this.chart.sleepItems);
            Date timestamp = ((SleepRecord)this.chart.sleepItems.get(0)).timestamp;
            Iterator iterator = this.stages.iterator();
            while (iterator.hasNext())
            {
              ActivityEntry activityEntry = (ActivityEntry)iterator.next();
              if ((activityEntry.timestamp.getTime() < timestamp.getTime()) && (timestamp.getTime() - activityEntry.timestamp.getTime() <= 600000L))
              {
                Date matchedTime = activityEntry.timestamp;
                break;
              }
            }
            Date checkDate = new Date(((SleepRecord)this.chart.sleepItems.get(0)).timestamp.getTime());
            checkDate.setHours(21);
            checkDate.setMinutes(0);
            checkDate.setSeconds(0);
            // After 21:00 both labels use the next day. labels uses shortDateFormat and dateLabels
            // uses dayFormat.
            if (((SleepRecord)this.chart.sleepItems.get(0)).timestamp.after(checkDate))
            {
              this.chart.labels[groupIndex] = AppConfig.shortDateFormat.format(new Date(86400000L + ((SleepRecord)this.chart.sleepItems.get(0)).timestamp.getTime()));
              this.chart.dateLabels[groupIndex] = AppConfig.dayFormat.format(new Date(86400000L + ((SleepRecord)this.chart.sleepItems.get(0)).timestamp.getTime()));
            }
            else
            {
              this.chart.labels[groupIndex] = AppConfig.shortDateFormat.format(((SleepRecord)this.chart.sleepItems.get(0)).timestamp);
              this.chart.dateLabels[groupIndex] = AppConfig.dayFormat.format(((SleepRecord)this.chart.sleepItems.get(0)).timestamp);
            }

            // lastTimestamp is 0 when each group starts, so the group's first record always takes
            // the gap branch below.
            Iterator itemIterator = this.chart.sleepItems.iterator();

            while (itemIterator.hasNext()) {
              SleepRecord sleepRecord = (SleepRecord)itemIterator.next();
              // After a gap of more than ten minutes, start the segment at the nearest preceding activity entry
              if (sleepRecord.timestamp.getTime() - lastTimestamp > 600000L) {
                // With no matching entry, the segment starts ten minutes before the record; the
                // first entry in stages order that lies no more than ten minutes before the record
                // wins. A record at 23:40 with an entry at 23:35 starts at 23:35; with no entry it
                // starts at 23:30.
                lastTimestamp = sleepRecord.timestamp.getTime() - 600000L;
                Iterator stageIterator = this.stages.iterator();
                while (stageIterator.hasNext()) {
                  ActivityEntry activityEntry = (ActivityEntry)stageIterator.next();
                  if ((activityEntry.timestamp.getTime() < sleepRecord.timestamp.getTime()) && (sleepRecord.timestamp.getTime() - activityEntry.timestamp.getTime() <= 600000L))
                  {
                    lastTimestamp = activityEntry.timestamp.getTime();
                    break;
                  }
                }
              }

              // The difference is in milliseconds and is cut to a multiple of 60; the 23:35 to
              // 23:40 example gives 300000.
              int duration = (int)((sleepRecord.timestamp.getTime() - lastTimestamp) / 60L) * 60;

              SleepSegment sleepSegment = new SleepSegment(this.chart);
              sleepSegment.durationMs = duration;
              // The record's score becomes the segment type that the totals below split on.
              sleepSegment.type = sleepRecord.score;
              this.chart.sleepRecords.add(sleepSegment);
              lastTimestamp = sleepRecord.timestamp.getTime();
            }

            Iterator segmentIterator = this.chart.sleepRecords.iterator();
            while (segmentIterator.hasNext())
            {
              SleepSegment segment = (SleepSegment)segmentIterator.next();
              // Each segment adds to the day's total; a type of 1 or below also adds to
              // sleepDuration, which becomes deepSleepMinutes.
              totalDuration[groupIndex] += segment.durationMs;
              if (segment.type > 1) {
                awakeDuration[groupIndex] = Math.abs(totalDuration[groupIndex] - sleepDuration[groupIndex]);
              } else
                sleepDuration[groupIndex] += segment.durationMs;
            }

            // Milliseconds become whole minutes by truncation, and light sleep is the remainder;
            // ten minutes of type 1 plus ten of type 2 give total 20, deep 10, light 10.
            this.chart.totalSleepMinutes[groupIndex] = (int)(totalDuration[groupIndex] / 1000L / 60L);
            this.chart.deepSleepMinutes[groupIndex] = (int)(sleepDuration[groupIndex] / 1000L / 60L);
            this.chart.lightSleepMinutes[groupIndex] = Math.abs(this.chart.totalSleepMinutes[groupIndex] - this.chart.deepSleepMinutes[groupIndex]);
            // Resetting both lists and lastTimestamp keeps one day's segments and gap test out of
            // the next day's sums.
            this.chart.sleepRecords = new ArrayList();
            this.chart.sleepItems = new ArrayList();
            lastTimestamp = 0L;
          }
          // Each array is indexed by group in input order, and the arrays remain on the chart's
          // fields after this call.
          this.chart.showSleepData(this.chart.totalSleepMinutes, this.chart.deepSleepMinutes, this.chart.lightSleepMinutes, this.chart.labels, this.chart.dateLabels);
          return;
        }
    }
}
