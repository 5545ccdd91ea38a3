/*
 * Reassembles a device's multi-packet sport and sleep day reports into lists of ActivityEntry and
 * SleepRecord. Callers feed each notification to receiveSportPacket or receiveSleepPacket. Packet
 * 1 resets the static state and reads the header, packet 2 reads the day summary, and later
 * packets are buffered raw until isSportComplete or isSleepComplete matches the announced count.
 * buildSportRecords then slices the buffered packets into 5-byte items timed from the header date,
 * while buildSleepRecords chains 2-byte items into SleepSegments and scores records on 10-minute
 * marks. All state is static, so two interleaved transfers of one kind mix their data.
 */
package com.melridor.command2;

import android.util.Log;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.SleepRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class ActivityParser {
    /**
     * Used as the Android log tag and as the bracketed prefix in FitUtils log lines.
     */
    private static String deviceName;
    private static int awakeCount;
    private static int deepSleepCount;
    private static int deepSleepMinutes;
    private static int lightSleepCount;
    private static int lightSleepMinutes;
    private static int sleepIndex;
    private static int sleepItemCount;
    /**
     * Holds raw packets numbered 3 and up, in arrival order. It is null until the first packet 1
     * and is replaced by an empty list on each header.
     */
    private static ArrayList<byte[]> sleepPackets;
    private static int sleepPacketsReceived;
    /**
     * A cursor into the segment list that only moves forward; it is reset before scoring and
     * advanced by findSleepType.
     */
    private static int sleepSegmentIndex;
    private static int sleepTotalMinutes;
    private static int sleepTotalPacket;
    private static Date sleepEndTime;
    private static int sportActiveTime;
    private static int sportCalories;
    private static int sportCurrentIndex;
    private static int sportDistances;
    private static int sportItemCount;
    private static ArrayList<byte[]> sportPackets;
    private static int sportPacketsReceived;
    private static int sportPerMinutes;
    private static int sportOffset;
    private static Date sportStartDate;
    private static int sportSteps;
    private static int sportTotalPacket;

    static {
        // Both packet lists start null, so a later packet or a build call before any packet 1
        // throws NullPointerException.
        deviceName = "Care One";
        sportStartDate = null;
        sportTotalPacket = 0;
        sportPacketsReceived = 0;
        sportItemCount = 0;
        sportCurrentIndex = 0;
        sportSteps = 0;
        sportActiveTime = 0;
        sportCalories = 0;
        sportDistances = 0;
        sportOffset = 0;
        sportPerMinutes = 0;
        sportPackets = null;
        sleepEndTime = null;
        sleepTotalPacket = 0;
        sleepPacketsReceived = 0;
        sleepItemCount = 0;
        sleepIndex = 0;
        sleepTotalMinutes = 0;
        lightSleepCount = 0;
        deepSleepCount = 0;
        awakeCount = 0;
        lightSleepMinutes = 0;
        deepSleepMinutes = 0;
        sleepPackets = null;
        sleepSegmentIndex = 0;
    }

    public static boolean isFirstPacket(byte[] data) {
        return getPacketNumber(data) == 1;
    }

    /**
     * Skips the four header bytes. Null, an array of at most four bytes, or an all-zero tail all
     * count as empty.
     */
    public static boolean isEmptyPayload(byte[] data) {
        if (data != null) {
            int length = data.length;
            for (int i = 4; i < length; i++) {
                if (data[i] != (byte) 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The new list drops packets buffered by an earlier transfer.
     */
    private static void resetSportState() {
        sportStartDate = null;
        sportTotalPacket = 0;
        sportPacketsReceived = 0;
        sportItemCount = 0;
        sportCurrentIndex = 0;
        sportSteps = 0;
        sportActiveTime = 0;
        sportCalories = 0;
        sportDistances = 0;
        sportOffset = 0;
        sportPerMinutes = 0;
        sportPackets = new ArrayList();
    }

    private static void resetSleepState() {
        sleepEndTime = null;
        sleepTotalPacket = 0;
        sleepPacketsReceived = 0;
        sleepItemCount = 0;
        sleepIndex = 0;
        sleepTotalMinutes = 0;
        lightSleepCount = 0;
        deepSleepCount = 0;
        awakeCount = 0;
        lightSleepMinutes = 0;
        deepSleepMinutes = 0;
        sleepPackets = new ArrayList();
    }

    // Packet 1 carries the header, packet 2 the day totals, later packets the per-interval items
    public static void receiveSportPacket(byte[] data) {
        int packetNumber = getPacketNumber(data);
        int length = getPacketLength(data);
        // getPacketNumber masks to 0–255, so only 0 is rejected, and a rejected packet is not
        // counted.
        if (packetNumber <= 0) {
            logMessage("packetSerialNumber <= 0!");
            return;
        }
        // The counter goes up before the header branch resets it, so it is 0 after packet 1 and
        // counts only the packets after the header.
        sportPacketsReceived++;
        logMessage("receiveSportOneDayData(), === packetSerialNumber NO." + packetNumber + ", length = " + length);
        if (packetNumber == 1) {
            resetSportState();
            sportStartDate = parseSportDate(data);
            sportOffset = getSportOffset(data);
            sportPerMinutes = getSportPerMinutes(data);
            sportItemCount = getSportItemCount(data);
            sportTotalPacket = getSportTotalPacket(data);
            logMessage("mSportRecordDatetime = " + AppConfig.dateTimeFormat.format(sportStartDate) + ", mSportOffset = " + sportOffset
                    + ", mSportPerMinutes = " + sportPerMinutes + ", mSportItemCount = " + sportItemCount + ", mSportTotalPacket = " + sportTotalPacket);
        } else if (packetNumber == 2) {
            sportSteps = getSportTotalSteps(data);
            sportActiveTime = getSportTotalActiveTime(data);
            sportCalories = getSportTotalCalories(data);
            sportDistances = getSportTotalDistances(data);
            logMessage("mSportTotalSteps = " + sportSteps + ", mSportTotalActiveTime = " + sportActiveTime + ", mSportTotalCalories = " + sportCalories
                    + ", mSportTotalDistances = " + sportDistances);
        } else {
            // Every number from 3 up is appended with no order or duplicate check. Items therefore
            // decode in arrival order, and a repeated packet is decoded twice.
            sportPackets.add(data);
        }
    }

    /**
     * True before any header (0 == 0). After a header announcing T packets, it is true once T more
     * packets have been counted, since the header itself is not counted.
     */
    public static boolean isSportComplete() {
        return sportPacketsReceived == sportTotalPacket;
    }

    /**
     * Makes one ActivityEntry for each item with non-zero steps. It stops when the accumulated
     * steps reach the day total from packet 2, or when sportItemCount items have been read.
     */
    public static ArrayList<ActivityEntry> buildSportRecords() {
        ArrayList<ActivityEntry> records = new ArrayList();
        long currentUserId = SyncFlow.getCurrentMemberId();
        if (sportPackets.size() > 0) {
            sportCurrentIndex = 0;
            int accumulatedSteps = 0;
            boolean finished = false;
            Iterator it = sportPackets.iterator();
            while (it.hasNext()) {
                byte[] packet = (byte[]) it.next();
                if (finished) {
                    break;
                }
                // Each packet holds three 5-byte items after the 4-byte header
                for (int j = 0; j < 3; j++) {
                    // Items sit at offsets 4, 9 and 14, so each buffered packet needs at least 19
                    // bytes.
                    byte[] recordBytes = new byte[5];
                    for (int k = 0; k < 5; k++) {
                        recordBytes[k] = packet[(j * 5) + 4 + k];
                    }
                    int mode = getSportMode(recordBytes);
                    int stepCount = getSportStepCount(recordBytes);
                    int activeTime = getSportActiveTime(recordBytes);
                    int calories = getSportCalory(recordBytes);
                    int distance = getSportDistance(recordBytes);
                    logMessage("mode = " + mode + ", stepCount = " + stepCount + ", activeTime = " + activeTime + ", calory = " + calories
                            + ", distance = " + distance);
                    // Items with zero steps create no record but still advance the index, so later
                    // items keep their time slots.
                    if (stepCount > 0) {
                        ActivityEntry record = new ActivityEntry();
                        record.setMemberId(currentUserId);
                        // The stamp is the end of the interval, start + (index+1) ×
                        // sportPerMinutes minutes. With 15-minute slots, item 3 is stamped 01:00.
                        // With 96 items, the last one would fall on the next midnight, so it is
                        // set to 23:59:59.
                        if (sportCurrentIndex + 1 < sportItemCount) {
                            record.setTimestamp(new Date(sportStartDate.getTime() + (sportCurrentIndex + 1) * sportPerMinutes * 60 * 1000));
                        } else {
                            // The last item is moved one second back
                            record.setTimestamp(new Date(sportStartDate.getTime() + (sportCurrentIndex + 1) * sportPerMinutes * 60 * 1000 - 1000L));
                        }
                        record.setSteps(stepCount);
                        record.setDistance(distance);
                        record.setCalories(calories);
                        record.setSourceName("MelriDor_CAREONE");
                        records.add(record);
                    }
                    accumulatedSteps += stepCount;
                    sportCurrentIndex++;
                    // If packet 2 never arrived, sportSteps is 0 and the loop stops after the
                    // first item.
                    if (accumulatedSteps >= sportSteps) {
                        finished = true;
                        break;
                    } else if (sportCurrentIndex >= sportItemCount) {
                        finished = true;
                        break;
                    }
                }
            }
        }
        return records;
    }

    /**
     * Uses the same counting and reset scheme as receiveSportPacket. Packet 1 gives the end time,
     * total minutes, item count and packet total; packet 2 gives the stage counts and minutes.
     */
    public static void receiveSleepPacket(byte[] data) {
        int packetNumber = getPacketNumber(data);
        int length = getPacketLength(data);
        if (packetNumber <= 0) {
            logMessage("packetSerialNumber <= 0!");
            return;
        }
        sleepPacketsReceived++;
        logMessage("receiveSleepOneDayData(), === packetSerialNumber NO." + packetNumber + ", length = " + length);
        if (packetNumber == 1) {
            resetSleepState();
            sleepEndTime = parseSleepEndTime(data);
            sleepTotalMinutes = getSleepTotalMinutes(data);
            sleepItemCount = getSleepItemCount(data);
            sleepTotalPacket = getSleepTotalPacket(data);
            logMessage("mSleepRecordEndTime = " + AppConfig.dateTimeFormat.format(sleepEndTime) + ", mSleepTotalMinutes = " + sleepTotalMinutes
                    + ", mSleepItemCount = " + sleepItemCount + ", mSleepTotalPacket = " + sleepTotalPacket);
        } else if (packetNumber == 2) {
            lightSleepCount = getLightSleepCount(data);
            deepSleepCount = getDeepSleepCount(data);
            awakeCount = getAwakeCount(data);
            lightSleepMinutes = getLightSleepMinutes(data);
            deepSleepMinutes = getDeepSleepMinutes(data);
            logMessage("mLightSleepCount = " + lightSleepCount + ", mDeepSleepCount = " + deepSleepCount + ", mAwakeCount = " + awakeCount
                    + ", mLightSleepMinutes = " + lightSleepMinutes + ", mDeepSleepMinutes = " + deepSleepMinutes);
        } else {
            sleepPackets.add(data);
        }
    }

    public static boolean isSleepComplete() {
        return sleepPacketsReceived == sleepTotalPacket;
    }

    /**
     * Emits a dateMark record, then a record at each later 10-minute mark before the end time,
     * then an end record. Every record after the first is scored with the type of the segment that
     * covers it.
     */
    public static ArrayList<SleepRecord> buildSleepRecords() {
        Date calcTime;
        ArrayList<SleepRecord> records = new ArrayList();
        ArrayList<SleepSegment> segments = new ArrayList();
        long currentUserId = SyncFlow.getCurrentMemberId();
        if (sleepPackets.size() > 0) {
            // Field 12 is Calendar.MINUTE, and the amount is the negated total of minutes.
            Date dateMark = FitUtils.addCalendarField(sleepEndTime, 12, -sleepTotalMinutes);
            SleepRecord dateMarkRecord = new SleepRecord();
            dateMarkRecord.setMemberId(currentUserId);
            dateMarkRecord.setTimestamp(dateMark);
            dateMarkRecord.setSourceName("MelriDor_CAREONE");
            // This first record is never scored, because the scoring loop starts at index 1.
            records.add(dateMarkRecord);
            sleepIndex = 0;
            Date currentTime = dateMark;
            Iterator it = sleepPackets.iterator();
            boolean finished = false;
            while (it.hasNext()) {
                byte[] packet = (byte[]) it.next();
                if (finished) {
                    break;
                }
                // Each packet holds eight 2-byte items (status, duration in minutes) after the 4-byte header
                byte[] recordBytes = new byte[2];
                for (int j = 0; j < 8; j++) {
                    for (int k = 0; k < 2; k++) {
                        recordBytes[k] = packet[(j * 2) + 4 + k];
                    }
                    int sleepStatus = getSleepStatus(recordBytes);
                    int duration = getSleepDuration(recordBytes);
                    logMessage("sleepStatus = " + sleepStatus);
                    logMessage("duration = " + duration);
                    SleepSegment segment = new SleepSegment();
                    // Each boundary is the previous one plus this item's duration on
                    // Calendar.MINUTE. The field therefore marks where the item ends, and the
                    // chain starts at dateMark.
                    segment.startTime = FitUtils.addCalendarField(currentTime, 12, duration);
                    // Statuses 1, 2 and 3 become types 5, 3 and 1; any other status leaves the
                    // default of 0.
                    switch (sleepStatus) {
                        case 1:
                            segment.sleepType = 5;
                            break;
                        case 2:
                            segment.sleepType = 3;
                            break;
                        case 3:
                            segment.sleepType = 1;
                            break;
                    }
                    segments.add(segment);
                    currentTime = segment.startTime;
                    sleepIndex++;
                    // The check runs after the add, so at least one segment exists whenever a
                    // packet was buffered, even when the item count is 0.
                    if (sleepIndex >= sleepItemCount) {
                        finished = true;
                        break;
                    }
                }
            }
            Date endTime = sleepEndTime;
            Calendar tempCal = Calendar.getInstance();
            tempCal.setTime(dateMark);
            // Records are placed on the following 10-minute marks up to the end time
            calcTime = FitUtils.addCalendarField(dateMark, 12, 10 - (tempCal.get(12) % 10));
            while (calcTime.before(endTime)) {
                SleepRecord record = new SleepRecord();
                record.setMemberId(currentUserId);
                record.setTimestamp(calcTime);
                record.setSourceName("MelriDor_CAREONE");
                records.add(record);
                calcTime = FitUtils.addCalendarField(calcTime, 12, 10);
            }
            SleepRecord endRecord = new SleepRecord();
            endRecord.setMemberId(currentUserId);
            endRecord.setTimestamp(endTime);
            endRecord.setSourceName("MelriDor_CAREONE");
            records.add(endRecord);
            // Records are in ascending time, which is what lets the cursor only move forward
            // across calls.
            sleepSegmentIndex = 0;
            for (int i = 1; i < records.size(); i++) {
                records.get(i).setScore(findSleepType(records.get(i).getTimestamp(), segments));
            }
        }
        return records;
    }

    /**
     * Searching from the cursor on, returns the type of the first segment whose boundary plus 10
     * minutes is after date, and moves the cursor there.
     */
    private static int findSleepType(Date date, ArrayList<SleepSegment> segments) {
        Calendar tempCal = Calendar.getInstance();
        for (int i = sleepSegmentIndex; i < segments.size(); i++) {
            if (date.before(FitUtils.addCalendarField(segments.get(i).startTime, 12, 10))) {
                sleepSegmentIndex = i;
                break;
            }
        }
        // With no match the cursor stays put, so the type of the last matched segment (or of
        // segment 0) is reused.
        return segments.get(sleepSegmentIndex).sleepType;
    }

    /**
     * Byte 2 of every sport or sleep notification is its packet number, and byte 3 is its length.
     */
    private static int getPacketNumber(byte[] data) {
        return data[2] & 255;
    }

    private static int getPacketLength(byte[] data) {
        return data[3] & 255;
    }

    /**
     * The year is little-endian in bytes 4–5, the month is 1-based in byte 6 and the day is in
     * byte 7. Calendar.set keeps the current milliseconds, so the division cuts them off.
     */
    private static Date parseSportDate(byte[] data) {
        int year = (data[5] << 8) | (data[4] & 255);
        int month = data[6] & 255;
        int day = data[7] & 255;
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(year, month - 1, day, 0, 0, 0);
        return new Date((tempCal.getTimeInMillis() / 1000) * 1000);
    }

    /**
     * Unlike the year, byte 8 is the high byte here and byte 9 the low byte.
     */
    private static int getSportOffset(byte[] data) {
        return (data[8] << 8) | (data[9] & 255);
    }

    private static int getSportPerMinutes(byte[] data) {
        return data[10] & 255;
    }

    private static int getSportItemCount(byte[] data) {
        return data[11] & 255;
    }

    private static int getSportTotalPacket(byte[] data) {
        return data[12] & 255;
    }

    /**
     * Packet 2 holds four little-endian 32-bit totals: steps at bytes 4–7, calories at 8–11,
     * distance at 12–15 and active time at 16–19. It therefore needs 20 bytes.
     */
    private static int getSportTotalSteps(byte[] data) {
        return (((((data[7] << 24) | ((data[6] & 255) << 16)) | ((data[5] & 255) << 8)) | (data[4] & 255)) << 0) & -1;
    }

    private static int getSportTotalCalories(byte[] data) {
        return (((((data[11] << 24) | ((data[10] & 255) << 16)) | ((data[9] & 255) << 8)) | (data[8] & 255)) << 0) & -1;
    }

    private static int getSportTotalDistances(byte[] data) {
        return (((((data[15] << 24) | ((data[14] & 255) << 16)) | ((data[13] & 255) << 8)) | (data[12] & 255)) << 0) & -1;
    }

    private static int getSportTotalActiveTime(byte[] data) {
        return (((((data[19] << 24) | ((data[18] & 255) << 16)) | ((data[17] & 255) << 8)) | (data[16] & 255)) << 0) & -1;
    }

    // A 5-byte sport item packs mode (2 bits), steps (12), active time (4), calories (10) and distance (12)
    private static int getSportMode(byte[] data) {
        // Mode is the two low bits of byte 0; the upper six bits of byte 0 are the low bits of the
        // step count.
        return data[0] & 3;
    }

    /**
     * Steps take bits 2–7 of byte 0 as the low six bits and bits 0–5 of byte 1 as the high six.
     * With byte 0 = 0x05 and byte 1 = 0x02, mode is 1 and steps are 2 << 6 | 1 = 129.
     */
    private static int getSportStepCount(byte[] data) {
        return (data[1] & 63) << 6 | ((data[0] & 252) >> 2);
    }

    /**
     * Active time takes the top two bits of byte 1 as its low bits and the bottom two bits of byte
     * 2 as its high bits, giving a range of 0–15.
     */
    private static int getSportActiveTime(byte[] data) {
        return (data[2] & 3) << 2 | ((data[1] & 192) >> 6);
    }

    /**
     * Calories take bits 2–7 of byte 2 as the low bits and bits 0–3 of byte 3 as the high bits,
     * giving a range of 0–1023.
     */
    private static int getSportCalory(byte[] data) {
        return (data[3] & 15) << 6 | ((data[2] & 252) >> 2);
    }

    /**
     * Distance takes the top four bits of byte 3 as the low bits and all of byte 4 as the high
     * bits, giving a range of 0–4095.
     */
    private static int getSportDistance(byte[] data) {
        return ((data[4] & 255) << 4) | ((data[3] & 240) >> 4);
    }

    /**
     * Uses the sport header's date layout, plus the hour in byte 8 and the minute in byte 9.
     */
    private static Date parseSleepEndTime(byte[] data) {
        int year = (data[5] << 8) | (data[4] & 255);
        int month = data[6] & 255;
        int day = data[7] & 255;
        int hour = data[8] & 255;
        int minute = data[9] & 255;
        Calendar tempCal = Calendar.getInstance();
        tempCal.set(year, month - 1, day, hour, minute, 0);
        return new Date((tempCal.getTimeInMillis() / 1000) * 1000);
    }

    /**
     * A little-endian 16-bit total in bytes 10–11; the item count and packet total follow in bytes
     * 12 and 13.
     */
    private static int getSleepTotalMinutes(byte[] data) {
        return (data[11] << 8) | (data[10] & 255);
    }

    private static int getSleepItemCount(byte[] data) {
        return data[12] & 255;
    }

    private static int getSleepTotalPacket(byte[] data) {
        return data[13] & 255;
    }

    /**
     * In packet 2, bytes 4–6 hold the light, deep and awake counts, followed by light minutes at
     * bytes 7–8 and deep minutes at 9–10, both little-endian.
     */
    private static int getLightSleepCount(byte[] data) {
        return data[4] & 255;
    }

    private static int getDeepSleepCount(byte[] data) {
        return data[5] & 255;
    }

    private static int getAwakeCount(byte[] data) {
        return data[6] & 255;
    }

    private static int getLightSleepMinutes(byte[] data) {
        return (data[8] << 8) | (data[7] & 255);
    }

    private static int getDeepSleepMinutes(byte[] data) {
        return (data[10] << 8) | (data[9] & 255);
    }

    private static int getSleepStatus(byte[] data) {
        return data[0] & 255;
    }

    /**
     * One unsigned byte, so each item spans 0–255 minutes.
     */
    private static int getSleepDuration(byte[] data) {
        return data[1] & 255;
    }

    /**
     * Writes to the Android debug log and to FitUtils.logMessage with the SyncFlow context.
     */
    private static void logMessage(String message) {
        Log.d(deviceName, message);
        FitUtils.logMessage(SyncFlow.getContext(), "[" + deviceName + "], " + message);
    }
}
