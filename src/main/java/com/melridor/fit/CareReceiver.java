/*
 * Drives one device sync as a chain of request and reply steps. Each broadcast carries a reply
 * from the device; its handler stores what came back, records the step in SyncFlow.syncStep and
 * sends the next command through CareProfile.profile. The order is battery level, clock, user
 * information, a chain of settings acknowledged one by one, fitness records, an optional clear of
 * the device's records, a database write of those records, three peripheral queries, and a
 * device-info write that hands off to SyncFlow.startCareXSync. Each command is sent after removing
 * and reposting a delayed Runnable on the shared handler, so a reply that arrives in time cancels
 * that pending task. Progress and buffered data live in SyncFlow fields, which the steps read and
 * reset in this order.
 */
package com.melridor.fit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import com.melridor.command.PacketBuilder;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.SettingItem;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.StepsRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the handler and its six timeout tasks belong to the instance; the sync progress, buffers
 * and device values are read and written through SyncFlow.
 */
class CareReceiver extends BroadcastReceiver {
    /**
     * Every timeout below is posted on this one handler. Each send first removes its own task and
     * then reposts it, so that send never leaves two copies pending.
     */
    Handler handler = new Handler();
    /**
     * Posted for five minutes when fitness records are requested, and removed by the 2053 and 2054
     * replies.
     */
    Runnable syncTimeoutTask = new CancelFirstCallbackTask(this);

    /**
     * Reposted three seconds ahead on each record request and after each record, so it runs only
     * after three seconds pass with no record.
     */
    Runnable retryTask = new CancelSecondCallbackTask(this);

    /**
     * Pending from the clock packet until the type 19 reply removes it.
     */
    Runnable clockSyncTask = new CancelThirdCallbackTask(this);

    /**
     * Shared by every setting send and by the update-setting send; a type 18 or type 33 reply
     * removes it.
     */
    Runnable settingRetryTask = new CancelFourthCallbackTask(this);

    /**
     * Pending from each peripheral query until its 3585, 3586 or 3587 reply removes it.
     */
    Runnable peripheralInfoTask = new CancelFifthCallbackTask(this);

    /**
     * Pending from the clear request until the type 16 reply removes it.
     */
    Runnable fitnessClearTask = new CancelSixthCallbackTask(this);

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Broadcasts that arrive while no sync is running are dropped, so a late reply cannot
            // restart the chain.
            if (!SyncFlow.isSyncing) {
                return;
            }

            String action = intent.getAction();

            // A service failure or a disconnect ends the sync through the same error path as any
            // exception thrown below.
            if (action.equalsIgnoreCase("Action_Care_Services_failed")) {
                SyncFlow.onCareSyncError2();
                return;
            }
            if (action.equalsIgnoreCase("Action_Care_Device_Disconnected")) {
                SyncFlow.onCareSyncError2();
                return;
            }
            if (action.equalsIgnoreCase("Action_Care_Battery_DATA")) {
                // The first raw byte is kept as the battery text, formatted as a signed decimal,
                // and is later stored as lastBatteryInfo; e.g. byte 85 gives "85". The clock is
                // set next.
                SyncFlow.lastErrorText = String.format("%d", intent.getByteArrayExtra("Receive_Care_Rawdata")[0]);
                SyncFlow.syncStep = CareCommand.CareSynctime;
                syncClock();
                return;
            }
            if (action.equalsIgnoreCase("Action_Care_DATA_Available")) {
                // Every reply handled below reads fields from offset 3 onward, so a shorter
                // payload throws and ends in the catch at the bottom.
                byte[] rawBytes = intent.getByteArrayExtra("Receive_Care_Rawdata");

                int type = intent.getIntExtra("Receive_Care_Type", -1);
                switch (type) {
                    case 2:
                        if (!SyncFlow.isSyncing) return;

                        // Only the step and the packet library state change here; no command is
                        // sent from this case.
                        SyncFlow.syncStep = CareCommand.CareGetBattery;
                        PacketBuilder.resetFitLibrary();
                        break;
                    case 16:
                        // Type 16 answers the clear request. The buffered records go to the
                        // database, and saving them also starts the peripheral queries.
                        handler.removeCallbacks(fitnessClearTask);
                        saveFitnessData();
                        break;
                    case 18:
                        // acknowledgement of a setting; send the next one in the chain
                        handler.removeCallbacks(settingRetryTask);

                        // lastStatus names the setting just acknowledged. Each case sets
                        // lastStatus to the next setting before sending it, so the next type 18
                        // reply selects the following case. Order: UserInformation, the alarm
                        // slots, TargetSteps, SystemUnit, TimeFormat, AutoLightUp, IdleAlert,
                        // BleDisconnectionAlarm, ANTPlus, Handedness.
                        switch (SyncFlow.lastStatus) {
                            case UserInformation:
                                SyncFlow.lastStatus = SettingItem.Alarm;
                                // Alarm slots are numbered from 1; pendingCount holds the slot
                                // just sent.
                                SyncFlow.pendingCount = 1;
                                sendNextAlarmClock();
                                break;
                            case Alarm:
                                // Slots 1 through syncIntervalLimit are each sent once. E.g. with
                                // a limit of 3, the acknowledgements of slots 1 and 2 send slots 2
                                // and 3, and the acknowledgement of slot 3 moves on to the step
                                // target.
                                if (SyncFlow.pendingCount >= SyncFlow.syncIntervalLimit) {
                                    SyncFlow.lastStatus = SettingItem.TargetSteps;
                                    SyncFlow.syncStep = CareCommand.CareSetting_SetStepsTarget;
                                    // A target of 10000 steps is used unless the member has stored
                                    // step entries, in which case the last entry returned supplies
                                    // the target.
                                    StepsRecord stepsRecord = new StepsRecord();
                                    stepsRecord.steps = 10000;
                                    stepsRecord.memberId = SyncFlow.getCurrentMemberId();
                                    stepsRecord.modifyState = EditAction.modify;
                                    stepsRecord.timeStamp = new Date();
                                    stepsRecord.date = AppConfig.isoDateFormat.format(new Date());

                                    ArrayList<StepsRecord> queryResults = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());
                                    if (queryResults != null && queryResults.size() != 0) {
                                        stepsRecord = queryResults.get(queryResults.size() - 1);
                                    }
                                    sendTargetSteps(stepsRecord.steps);
                                } else {
                                    SyncFlow.pendingCount += 1;
                                    sendNextAlarmClock();
                                }
                                break;
                            case IdleAlert:
                                SyncFlow.lastStatus = SettingItem.BleDisconnectionAlarm;
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    // A missing key falls back to the optBoolean default, here on.
                                    // Only details that fail to parse reach the error path.
                                    sendBleAlert(d.optBoolean("switchBLEAlert", true) ? 1 : 0);
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case TargetSteps:
                                SyncFlow.lastStatus = SettingItem.SystemUnit;
                                SyncFlow.syncStep = CareCommand.CareSetting_SetSystemUnit;
                                // Any unit system other than Imperial is sent as 1; Imperial is
                                // sent as 0.
                                sendSystemUnit((SyncFlow.unitSystem != UnitSystem.Imperial) ? 1 : 0);
                                break;
                            case SystemUnit:
                                SyncFlow.lastStatus = SettingItem.TimeFormat;
                                try {
                                    JSONObject cfg = new JSONObject(SyncFlow.careDevice.details);
                                    // The time format is sent as 1 when the key is missing.
                                    sendTimeFormat(cfg.optBoolean("timeFormat", true) ? 1 : 0);
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case TimeFormat:
                                SyncFlow.lastStatus = SettingItem.AutoLightUp;
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    sendAutoLightUp(d.optBoolean("switchAutoLightUp", true) ? 1 : 0);
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case AutoLightUp:
                                SyncFlow.lastStatus = SettingItem.IdleAlert;
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    // The idle alert is always sent with all seven days set.
                                    byte[] weekdays = new byte[]{1, 1, 1, 1, 1, 1, 1};
                                    // The times are stored in seconds and sent as minutes. The
                                    // defaults 32400, 61200 and 900 give 540, 1020 and 15.
                                    int startTimeSeconds = d.optInt("idleStartTimeStamp", 9 * 3600);
                                    int endTimeSeconds = d.optInt("idleEndTimeStamp", 17 * 3600);
                                    int slotSeconds = d.optInt("idleIntervalTimeStamp", 15 * 60);
                                    sendIdleAlert(d.optBoolean("idleAlertOnOff", false) ? 1 : 0, weekdays, (short) (startTimeSeconds / 60), (short) (endTimeSeconds / 60), (short) (slotSeconds / 60));
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case BleDisconnectionAlarm:
                                SyncFlow.lastStatus = SettingItem.ANTPlus;
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    // ANT+ and handedness default to off, unlike the BLE alert,
                                    // time format and auto light-up switches, which default to on.
                                    sendAntPlus(d.optBoolean("switchANTPlus", false) ? 1 : 0);
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case ANTPlus:
                                SyncFlow.lastStatus = SettingItem.Handedness;
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    sendHandedness(d.optBoolean("handedness", false) ? 1 : 0);
                                } catch (JSONException e) {
                                    SyncFlow.onCareSyncError2();
                                }
                                break;
                            case Handedness:
                                try {
                                    JSONObject d = new JSONObject(SyncFlow.careDevice.details);
                                    // getString throws when the key is missing; that falls into
                                    // the catch below, which takes the same path as an older
                                    // firmware.
                                    String s = d.getString("firmwareVersion");
                                    // Versions compare as strings, character by character.
                                    // "1.01.02" sorts before "1.01.03" and goes straight to the
                                    // fitness records. "1.01.03" or later first sends the update
                                    // setting, whose type 33 reply starts the records.
                                    if (s.compareTo("1.01.03") < 0) {
                                        // pendingSlotA counts the record-request attempts and
                                        // starts at zero for each new fetch.
                                        SyncFlow.pendingSlotA = 0;
                                        resetFitnessBuffers();
                                        SyncFlow.syncStep = CareCommand.CareGetFitnessData;
                                        startFitnessSync();
                                    } else {
                                        SyncFlow.syncStep = CareCommand.CareUpdate_Setting;
                                        sendUpdateSetting();
                                    }
                                } catch (Exception e) {
                                    SyncFlow.pendingSlotA = 0;
                                    resetFitnessBuffers();
                                    SyncFlow.syncStep = CareCommand.CareGetFitnessData;
                                    startFitnessSync();
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 19: {
                        handler.removeCallbacks(clockSyncTask);
                        // Type 19 answers the clock packet and opens the setting chain with the
                        // user information.
                        SyncFlow.lastStatus = SettingItem.UserInformation;
                        SyncFlow.syncStep = CareCommand.CareSetting_SetUserInformation;
                        MemberProfile member = SyncFlow.getCurrentMember();
                        // With no current member nothing is sent and no setting timeout is posted,
                        // so the chain goes no further from here.
                        if (member != null) {
                            // The stride is 45% of the height, rounded to the nearest whole
                            // number: 170 gives 76.5 + 0.5 = 77.0, which truncates to 77.
                            sendUserInformation(member.height,
                                    member.weight,
                                    FitUtils.calculateAge(member.birthday),
                                    (int) (0.45f * member.height + 0.5));
                        }
                        break;
                    }
                    case 23:
                        // Type 23 ends the sync through the error path.
                        SyncFlow.onCareSyncError2();
                        break;
                    case 33:
                        // Type 33 acknowledges the update setting. From here both firmware paths
                        // fetch records the same way.
                        handler.removeCallbacks(settingRetryTask);
                        SyncFlow.pendingSlotA = 0;
                        resetFitnessBuffers();
                        SyncFlow.syncStep = CareCommand.CareGetFitnessData;
                        startFitnessSync();
                        break;
                    case 2051: {
                        // sleep record
                        handler.removeCallbacks(retryTask);
                        // The raw packet is kept next to the parsed record.
                        SyncFlow.carePackets.add(rawBytes);

                        Date timeStamp_1 = new Date();
                        byte[] temp_1 = new byte[4];
                        for (int i = 0; i < 4; i++) {
                            temp_1[i] = rawBytes[3 + i];
                        }
                        // Bytes 3 to 6 hold the record time as little-endian seconds.
                        int sec_1 = ByteBuffer.wrap(temp_1).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        // Multiplying by 1000.0 works in double, so values above about 2,147,483
                        // seconds do not overflow int before the cast to long.
                        timeStamp_1.setTime((long) (sec_1 * 1000.0));

                        int rawOffset_1 = TimeZone.getDefault().getRawOffset();
                        int dSTOffset_1 = 0;

                        if (TimeZone.getDefault().inDaylightTime(new Date())) {
                            dSTOffset_1 = TimeZone.getDefault().getDSTSavings();
                        }

                        int pastTimeOffset_1 = rawOffset_1 + dSTOffset_1;

                        // The offset that syncClock adds when setting the device clock is taken
                        // off again, using the zone's offset as of now. E.g. 86400 s in UTC+2
                        // without daylight saving gives 86,400,000 − 7,200,000 = 79,200,000 ms.
                        timeStamp_1.setTime((long) (timeStamp_1.getTime() - pastTimeOffset_1));

                        byte[] temp_1b = new byte[4];

                        for (int i = 0; i < 2; i++) {
                            temp_1b[i] = rawBytes[3 + 4 + i];
                        }
                        // Only bytes 7 and 8 are copied into a four-byte buffer whose upper bytes
                        // stay zero, so the score reads as an unsigned 16-bit value; e.g. 0x2C
                        // 0x01 gives 300.
                        int sleepScore = ByteBuffer.wrap(temp_1b).order(ByteOrder.LITTLE_ENDIAN).getInt();

                        addSleepRecord(timeStamp_1, sleepScore);

                        // Restarting the three-second task after every record means it fires only
                        // once the records stop coming.
                        handler.postDelayed(retryTask, 3000);
                        break;
                    }
                    case 2052: {
                        // activity record
                        handler.removeCallbacks(retryTask);
                        SyncFlow.carePackets.add(rawBytes);

                        // The record time is decoded the same way as for a sleep record.
                        Date timeStamp = new Date();
                        byte[] temp = new byte[4];
                        for (int i = 0; i < 4; i++) {
                            temp[i] = rawBytes[3 + i];
                        }
                        int sec = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();
                        timeStamp.setTime((long) (sec * 1000.0));

                        int rawOffset = TimeZone.getDefault().getRawOffset();
                        int dSTOffset = 0;
                        if (TimeZone.getDefault().inDaylightTime(new Date())) {
                            dSTOffset = TimeZone.getDefault().getDSTSavings();
                        }
                        int pastTimeOffset = rawOffset + dSTOffset;
                        timeStamp.setTime((long) (timeStamp.getTime() - pastTimeOffset));

                        temp = new byte[4];
                        // Steps, distance and calories follow at bytes 7–8, 9–10 and 11–12. Each
                        // is an unsigned little-endian 16-bit value; e.g. 0x10 0x27 gives 10000
                        // steps.
                        for (int i = 0; i < 2; i++) {
                            temp[i] = rawBytes[3 + 4 + i];
                        }
                        int steps = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt(0);

                        temp = new byte[4];
                        for (int i = 0; i < 2; i++) {
                            temp[i] = rawBytes[3 + 4 + 2 + i];
                        }
                        int distance = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();

                        temp = new byte[4];
                        for (int i = 0; i < 2; i++) {
                            temp[i] = rawBytes[3 + 4 + 2 + 2 + i];
                        }
                        int calories = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt();

                        addActivityRecord(timeStamp, steps, distance, calories);

                        handler.postDelayed(retryTask, 3000);
                        break;
                    }
                    case 2053: {
                        // end of fitness data with the device's record count
                        handler.removeCallbacks(syncTimeoutTask);
                        handler.removeCallbacks(retryTask);
                        byte[] temp = new byte[4];
                        for (int i = 0; i < 4; i++) {
                            temp[i] = rawBytes[3 + i];
                        }
                        // pendingSlotB holds the record count reported by the device,
                        // little-endian at bytes 3 to 6.
                        SyncFlow.pendingSlotB = ByteBuffer.wrap(temp).order(ByteOrder.LITTLE_ENDIAN).getInt(0);

                        int total = SyncFlow.careActivities.size() + SyncFlow.careSleeps.size();
                        // A count of zero, or one that differs from the number of sleep and
                        // activity records received, requests the records again with emptied
                        // buffers. This repeats up to five more times, while pendingSlotA is 0 to
                        // 4. On the sixth mismatch the partial data is saved without clearing the
                        // device.
                        if (total == 0 || total != SyncFlow.pendingSlotB) {
                            if (SyncFlow.pendingSlotA < 5) {
                                SyncFlow.pendingSlotA += 1;
                                resetFitnessBuffers();
                                startFitnessSync();
                            } else {
                                saveFitnessData();
                            }
                        } else {
                            // Only a full match goes on to ask the device to clear its records.
                            SyncFlow.syncStep = CareCommand.CareClearFitnessData;
                            clearFitnessData();
                        }
                        break;
                    }
                    case 2054:
                        handler.removeCallbacks(syncTimeoutTask);
                        handler.removeCallbacks(retryTask);
                        // The clear step repeats the count check, so an empty or partial buffer
                        // is saved without clearing the device and then goes to the firmware query.
                        SyncFlow.syncStep = CareCommand.CareClearFitnessData;
                        clearFitnessData();
                        break;
                    case 3585: {
                        handler.removeCallbacks(peripheralInfoTask);

                        // Byte 3 is a signed length. A negative value, or a length past the end of
                        // the payload, throws and ends in the error path.
                        int devicelen = rawBytes[3];

                        byte[] deviceInfo1 = new byte[devicelen];

                        for (int i = 0; i < deviceInfo1.length; i++) {
                            deviceInfo1[i] = rawBytes[3 + 1 + i];
                        }

                        try {
                            // The firmware version text is held in pendingMessage until
                            // writeDeviceInfoToDb stores it.
                            SyncFlow.pendingMessage = new String(deviceInfo1, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            // Because this runs in finally, the serial number query goes out even
                            // if decoding fails.
                            SyncFlow.syncStep = CareCommand.CareGetPeripheral_SerialNumber;
                            requestPeripheralInfo(2);
                        }
                        break;
                    }
                    case 3586: {
                        handler.removeCallbacks(peripheralInfoTask);

                        int devicelen = rawBytes[3];

                        byte[] deviceInfo1 = new byte[devicelen];

                        for (int i = 0; i < deviceInfo1.length; i++) {
                            deviceInfo1[i] = rawBytes[3 + 1 + i];
                        }

                        try {
                            SyncFlow.careSerialNumber = new String(deviceInfo1, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } finally {
                            // The MAC query comes next, and its reply finishes the peripheral
                            // chain.
                            SyncFlow.syncStep = CareCommand.CareGetPeripheral_MacAddress;
                            requestPeripheralInfo(3);
                        }
                        break;
                    }
                    case 3587: {
                        handler.removeCallbacks(peripheralInfoTask);

                        int devicelen = rawBytes[3];

                        byte[] deviceInfo1 = new byte[devicelen];

                        for (int i = 0; i < deviceInfo1.length; i++) {
                            deviceInfo1[i] = rawBytes[3 + 1 + i];
                        }

                        try {
                            // The six bytes are printed in reverse order as two-digit hex and
                            // upper-cased: bytes 01 02 03 04 05 06 give "06:05:04:03:02:01". A
                            // negative byte prints as its unsigned value, e.g. -1 as FF.
                            SyncFlow.careMacAddress = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                                    deviceInfo1[5], deviceInfo1[4], deviceInfo1[3],
                                    deviceInfo1[2], deviceInfo1[1], deviceInfo1[0]).toUpperCase();
                        } finally {
                            // writeDeviceInfoToDb runs even when formatting throws, for example on
                            // fewer than six bytes; the exception then still reaches the catch at
                            // the bottom.
                            writeDeviceInfoToDb();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            // Any exception in a step, including one from a short payload, ends the sync through
            // the error path.
            SyncFlow.onCareSyncError2();
        }
    }

    /**
     * Empties the received records and the reported count before each record request, so a retry
     * never mixes records from two attempts. The lists are replaced with new ones, not cleared.
     */
    private void resetFitnessBuffers() {
        SyncFlow.pendingSlotB = 0;
        SyncFlow.careActivities = new ArrayList<>();
        SyncFlow.careSleeps = new ArrayList<>();
        SyncFlow.carePackets = new ArrayList<>();
    }

    /**
     * Sends the packet from buildSetTimePacket with -1 as its second argument, then starts the
     * five-minute overall timeout and the three-second gap timeout. Both are removed first, so a
     * retry from the count check does not leave duplicates pending.
     */
    private void startFitnessSync() {
        handler.removeCallbacks(syncTimeoutTask);
        handler.removeCallbacks(retryTask);
        byte[] command = PacketBuilder.buildSetTimePacket(CareProfile.profile.getSessionId(), -1);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(syncTimeoutTask, 5 * 60 * 1000);
        handler.postDelayed(retryTask, 3 * 1000);
    }

    /**
     * Sends the current local wall-clock time in whole seconds. The type 19 reply removes the
     * timeout and moves on to the user information.
     */
    private void syncClock() {
        handler.removeCallbacks(clockSyncTask);

        Date currTime = new Date();

        long currMilisecond = currTime.getTime();

        int rawOffset = TimeZone.getDefault().getRawOffset();

        int dSTOffset = 0;

        if (TimeZone.getDefault().inDaylightTime(currTime)) {
            dSTOffset = TimeZone.getDefault().getDSTSavings();
        }

        // UTC milliseconds plus the raw and daylight offsets, divided by 1000. E.g. in UTC+1 with
        // daylight saving active, 3,600,000 + 3,600,000 = 7,200,000 ms is added before the
        // division.
        int epochTime = (int) ((currMilisecond + rawOffset + dSTOffset)/1000 );
        byte[] command = PacketBuilder.buildAlarmPacket(CareProfile.profile.getSessionId(), epochTime);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(clockSyncTask, 3 * 1000);
    }

    /**
     * Sends the member's body data; the type 18 reply for it removes the setting timeout and
     * starts the alarm slots.
     */
    private void sendUserInformation(float height, float weight, int age, int sportStrideCentimeter) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildLocationPacket(CareProfile.profile.getSessionId(), height, weight, age, sportStrideCentimeter);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    /**
     * Chooses the packet layout by the firmware version stored in shared preferences; only the
     * newer layout carries the alarm label.
     */
    private void sendAlarmClock(int pendingCount, int pendingState, byte[] pendingOption, int pendingEpochTime, int pendingLabel) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command;

        SharedPreferences userDefaults = SyncFlow.getContext().getSharedPreferences("MelriDor_CARE", Context.MODE_MULTI_PROCESS);

        // Without a stored version, the default "2.01.01" sorts before "2.01.02", so the older
        // layout without the label is used.
        String firmwareVersion = userDefaults.getString("firmwareVersion", "2.01.01");

        if (firmwareVersion.compareTo("2.01.02") < 0) {
            command = PacketBuilder.buildDataPacket(CareProfile.profile.getSessionId(),
                    pendingCount,
                    pendingState,
                    pendingOption,
                    pendingEpochTime);
        } else {
            command = PacketBuilder.buildFlagsPacket(CareProfile.profile.getSessionId(),
                    pendingCount,
                    pendingState,
                    pendingOption,
                    pendingEpochTime,
                    pendingLabel);
        }
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    /**
     * The start, end and interval arrive in minutes, as converted in the AutoLightUp case of
     * onReceive.
     */
    private void sendIdleAlert(int pendingState, byte[] pendingOption, short startTimeMinutes, short endTimeMinutes, short slotMinutes) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildRangePacket(CareProfile.profile.getSessionId(),
                pendingState,
                pendingOption,
                startTimeMinutes,
                endTimeMinutes,
                slotMinutes);

        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    /**
     * Each setting send from here down follows the same pattern. It removes the shared setting
     * timeout, sends one packet built from the session id and the value, and reposts the timeout
     * for three seconds.
     */
    private void sendTargetSteps(int stepsTarget) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildCounterPacket(CareProfile.profile.getSessionId(), stepsTarget);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendSystemUnit(int unitSystem) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildTargetPacket(CareProfile.profile.getSessionId(), unitSystem);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendTimeFormat(int timeFormat) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildRatePacket(CareProfile.profile.getSessionId(), timeFormat);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendAutoLightUp(int autoLightUp) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildThresholdPacket(CareProfile.profile.getSessionId(), autoLightUp);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendBleAlert(int bleAlert) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildLimitPacket(CareProfile.profile.getSessionId(), bleAlert);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendAntPlus(int antPlus) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildOffsetPacket(CareProfile.profile.getSessionId(), antPlus);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    private void sendHandedness(int handNess) {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildGainPacket(CareProfile.profile.getSessionId(), handNess);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3 * 1000);
    }

    /**
     * The firmware, serial number and MAC steps pass dataType 1, 2 and 3; the replies 3585, 3586
     * and 3587 each trigger the next query.
     */
    private void requestPeripheralInfo(int dataType) {
        handler.removeCallbacks(peripheralInfoTask);
        byte[] command = PacketBuilder.buildBasicPacket(CareProfile.profile.getSessionId(), dataType);
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(peripheralInfoTask, 3 * 1000);
    }

    /**
     * Reached both from a matching 2053 count and from the 2054 reply.
     */
    private void clearFitnessData() {
        int total = SyncFlow.careActivities.size() + SyncFlow.careSleeps.size();
        // This repeats the count check from the end-of-data reply. The device is told to clear
        // only when every record it reported was received. Otherwise whatever arrived is saved
        // and the flow moves on to the firmware query.
        if (total == 0 || total != SyncFlow.pendingSlotB) {
            saveFitnessData();
        } else {
            handler.removeCallbacks(fitnessClearTask);
            byte[] command = PacketBuilder.buildQueryPacket(CareProfile.profile.getSessionId());
            CareProfile.profile.sendCommand(command);
            // The type 16 reply removes this timeout and saves the records.
            handler.postDelayed(fitnessClearTask, 3 * 1000);
        }
    }

    /**
     * Sent only when the stored firmware version is 1.01.03 or later. It shares the setting
     * timeout, and its type 33 reply starts the record fetch.
     */
    private void sendUpdateSetting() {
        handler.removeCallbacks(settingRetryTask);
        byte[] command = PacketBuilder.buildCommandPacketAlt(CareProfile.profile.getSessionId());
        CareProfile.profile.sendCommand(command);
        handler.postDelayed(settingRetryTask, 3000);
    }

    /**
     * Builds the alarm for slot pendingCount from newAlarmClockArray in the device details. A
     * missing array, or details that fail to parse, act as an empty array. A slot past the end of
     * the array is sent with state 0, no days and time 0; e.g. with two stored alarms, slot 3 goes
     * out as all zeros.
     */
    private void sendNextAlarmClock() {
        JSONObject settingObj;
        JSONArray futureAlarmClock;
        int epochTime;
        int stateFlag;
        int personFlag;
        byte[] weekdayFlag = new byte[7];

        futureAlarmClock = new JSONArray();
        try {
            settingObj = new JSONObject(SyncFlow.careDevice.getDetails());
            futureAlarmClock = settingObj.optJSONArray("newAlarmClockArray");
            if (futureAlarmClock == null) {
                futureAlarmClock = new JSONArray();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        stateFlag = 0;
        personFlag = 0;
        epochTime = 0;

        boolean isAlarm = SyncFlow.pendingCount <= futureAlarmClock.length();
        if (isAlarm) {
            // Slot n reads array index n − 1.
            int index = SyncFlow.pendingCount - 1;
            try {
                JSONObject alarmJson = futureAlarmClock.getJSONObject(index);
                personFlag = alarmJson.optInt("alarmClockCategory");
                epochTime = alarmJson.optInt("alarmClockTimestamp");
                int flags = alarmJson.optInt("alarmClockOnOffDays");
                // Bit 7 of alarmClockOnOffDays is the on/off state, and bits 6 down to 0 fill
                // weekdayFlag[0] to weekdayFlag[6]. E.g. 0xC1 (193) gives state 1 with
                // weekdayFlag[0] and weekdayFlag[6] set.
                int bit = (flags >> 7) & 1;
                stateFlag = (bit == 1) ? 1 : 0;
                bit = (flags >> 6) & 1;
                weekdayFlag[0] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 5) & 1;
                weekdayFlag[1] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 4) & 1;
                weekdayFlag[2] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 3) & 1;
                weekdayFlag[3] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 2) & 1;
                weekdayFlag[4] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 1) & 1;
                weekdayFlag[5] = (bit == 1) ? (byte)1 : 0;
                bit = (flags >> 0) & 1;
                weekdayFlag[6] = (bit == 1) ? (byte)1 : 0;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SyncFlow.syncStep = CareCommand.CareSetting_SetAlarm;
        sendAlarmClock(SyncFlow.pendingCount, stateFlag, weekdayFlag, epochTime, personFlag);
    }


    /**
     * Buffers a sleep record for the current member; nothing is written until saveFitnessData
     * runs.
     */
    private void addSleepRecord(Date timestamp, int sleepScore) {
        SleepRecord record = new SleepRecord();
        record.memberId = SyncFlow.getCurrentMemberId();
        record.timestamp = timestamp;
        record.score = sleepScore;
        record.setSourceName("MelriDor_CARE");
        SyncFlow.careSleeps.add(record);
    }

    /**
     * Buffers an activity record for the current member, to be written later by saveFitnessData.
     */
    private void addActivityRecord(Date timestamp, int steps, int distance, int calories) {
        ActivityEntry record = new ActivityEntry();
        record.memberId = SyncFlow.getCurrentMemberId();
        record.timestamp = timestamp;
        record.steps = steps;
        record.distance = distance;
        record.calories = calories;
        record.setSourceName("MelriDor_CARE");
        SyncFlow.careActivities.add(record);
    }

    /**
     * Writes each buffered record that the data manager does not already hold, so records stored
     * by an earlier sync are skipped. It then starts the peripheral queries with the firmware
     * query. It runs both after a clear and when the count check gives up.
     */
    private void saveFitnessData() {

        SyncFlow.syncStep = CareCommand.CareWriteFitnessDataToDB;
        SyncFlow.logSyncMessage("doCareFitnessDataInsertToDatabase()");
        if (SyncFlow.careActivities != null) {
            for (ActivityEntry record : SyncFlow.careActivities) {
                if (!SyncFlow.dataManager.hasActivity(record)) {
                    SyncFlow.dataManager.saveActivity(record, EditAction.modify);
                    SyncFlow.logSyncMessage("insert activity: " + record.toJson());
                }
            }
        }

        if (SyncFlow.careSleeps != null) {
            for (SleepRecord record : SyncFlow.careSleeps) {
                if (!SyncFlow.dataManager.hasSleep(record)) {
                    SyncFlow.dataManager.saveSleep(record, EditAction.modify);
                    SyncFlow.logSyncMessage("insert sleep: " + record.toJson());
                }
            }
        }

        SyncFlow.syncStep = CareCommand.CareGetPeripheral_FirmwareVersion;
        requestPeripheralInfo(1);
    }

    /**
     * Merges the sync time, the battery text and the three peripheral values into the stored
     * device entry and makes that entry the current careDevice. The finally block hands off to
     * SyncFlow.startCareXSync even when the JSON update fails and nothing is stored.
     */
    private void writeDeviceInfoToDb() {
        SyncFlow.syncStep = CareCommand.CareWriteDeviceInfoToDB;
        SyncFlow.logSyncMessage("doCareWriteDeviceInfoToDB()");

        try {
            ArrayList<DeviceInfoEntry> deviceInfoList = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());

            DeviceInfoEntry deviceInfo = new DeviceInfoEntry();
            // The first entry with product line MelriDor_CARE is updated. Without one, a new entry
            // is written.
            if (deviceInfoList != null && deviceInfoList.size() != 0) {
                for (DeviceInfoEntry info : deviceInfoList) {
                    if (info.productLine.equals("MelriDor_CARE")) {
                        deviceInfo = info;
                        break;
                    }
                }
            }

            deviceInfo.lastSyncTime = new Date();
            deviceInfo.lastBatteryInfo = SyncFlow.lastErrorText;
            deviceInfo.macAddress = SyncFlow.careMacAddress;
            // The firmware version comes from pendingMessage, the serial number from careSerialNumber
            // and the MAC from careMacAddress, as filled by the three peripheral replies.
            JSONObject cfg = new JSONObject(deviceInfo.details);
            // Keys already present in details are kept; only these four are overwritten.
            cfg.put("isUpdateingFirmware", false);
            cfg.put("firmwareVersion", SyncFlow.pendingMessage);
            cfg.put("serialNumber", SyncFlow.careSerialNumber);
            cfg.put("macAddress", SyncFlow.careMacAddress);
            String cfgString = cfg.toString();
            deviceInfo.details = cfgString;

            SyncFlow.dataManager.updateDevice(deviceInfo, EditAction.modify);

            // Replacing careDevice means later reads of its details, such as the settings chain,
            // see this updated entry.
            SyncFlow.careDevice = deviceInfo;
            SyncFlow.logSyncMessage("doCareWriteDeviceInfoToDB(), deviceInfo = " + deviceInfo.toJson());
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            SyncFlow.startCareXSync();
        }
    }
}
