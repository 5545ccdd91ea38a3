/*
 * Drives a CareOne device sync as a chain of broadcast replies: each reply type received while
 * SyncFlow.isSyncing is set triggers the next BLE command. The receiver has no fields, so all
 * progress lives in SyncFlow statics such as syncAction, pendingCount, pendingIndexA, the two
 * pending queues and the parsed device values. Replies under Action_CareOne_DATA_Available_2 drive
 * the settings writes (alarms, step goal, user, unit, idle alert, anti-lost, handedness) and the
 * device-info reads, and the MAC reply starts the health loop. Replies under
 * Action_CareOne_DATA_Available_4 are stepped by advanceSyncState through today's and historical
 * sport and sleep data, and at healthFinish the queued records and device info are written through
 * SyncFlow.dataManager before the fit-scale sync starts. Command writes re-arm a single 5-second
 * syncTimeoutTask on SyncFlow.mainHandler, and both error broadcasts end the sync through
 * onCareOneSyncError2.
 */
package com.melridor.fit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melridor.command2.ActivityParser;
import com.melridor.command2.AlarmFlags;
import com.melridor.command2.CareXSettings;
import com.melridor.command2.DailySummary;
import com.melridor.command2.DeviceInfoCommands;
import com.melridor.command2.DeviceNameCommands;
import com.melridor.command2.IdleAlertData;
import com.melridor.command2.SettingsCommands;
import com.melridor.command2.SetupCommands;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.CareCommand;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.StepsRecord;

/**
 * Holds no state of its own, so every decision reads or writes SyncFlow statics and any instance
 * behaves the same.
 */
class CareOneDataReceiver extends BroadcastReceiver {

    // ------------------------------------------------------------------------
    // BroadcastReceiver::onReceive
    // ------------------------------------------------------------------------

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts that arrive while no sync is running are dropped entirely, the error actions
        // included, so a disconnect after the sync has ended reports nothing.
        if (SyncFlow.isSyncing) {

            // Actions are matched with equalsIgnoreCase; an action matching none of the four names
            // falls through every branch and does nothing.
            String action = intent.getAction();

            // ------------------------------------------------------------------------
            // error notifications
            // ------------------------------------------------------------------------

            if (action.equalsIgnoreCase("Action_CareOne_Services_failed")) {

                // Service failure and disconnection end the sync the same way, whichever step was
                // in progress.
                SyncFlow.onCareOneSyncError2();

            } else if (action.equalsIgnoreCase("Action_CareOne_Device_Disconnected")) {

                SyncFlow.onCareOneSyncError2();
            }

            // ------------------------------------------------------------------------
            // main notifications
            // ------------------------------------------------------------------------

            else if (action.equalsIgnoreCase("Action_CareOne_DATA_Available_2")) {

                // Both extras are read for every DATA_Available_2 reply; the type defaults to -1
                // when absent, which matches no case and is ignored.
                byte[] byteValues = intent.getByteArrayExtra("Receive_CareOne_Rawdata");
                int    intValues  = intent.getIntExtra("Receive_CareOne_Type", -1);

                switch (intValues) {

                    // Both values stay as text until writeDeviceInfoToDb, which saves
                    // careOneFirmwareVersion as "firmwareVersion" and careOneStatusText as lastBatteryInfo.
                    case 513:
                        // firmware version
                        SyncFlow.careOneFirmwareVersion = String.valueOf(DeviceInfoCommands.parseStatusByte(byteValues));

                        SyncFlow.careOneStatusText = String.valueOf(DeviceInfoCommands.parseBatteryByte(byteValues));

                        // to next command
                        requestSerialNumber();
                        break;

                    // Saved later as both macAddress and "macAddress".
                    case 516:
                        // device mac
                        SyncFlow.careOneMacAddress = DeviceInfoCommands.formatMacAddress(byteValues);

                        // to next step
                        startHealthSync();
                        break;

                    // Like every case in this switch, the next command goes out only after the
                    // device answers the previous one, so a missing reply leaves only the pending
                    // timeout.
                    case 769: {
                        sendUserInfo();
                        break;
                    }

                    case 770: {

                        // pendingCount counts alarms sent so far, starting at 1 from reply 784.
                        // With a syncIntervalLimit of 3: 784 sends alarm 1, the next 770 raises
                        // the count to 2 and sends alarm 2, the next to 3 and sends alarm 3, and
                        // the following 770 finds 3 < 3 false and sends the step goal instead.
                        if (SyncFlow.pendingCount < SyncFlow.syncIntervalLimit) {

                            SyncFlow.pendingCount += 1;

                            // to next step
                            sendAlarmClockRequest();

                        } else {

                            // default goal when no record is stored
                            StepsRecord sr = new StepsRecord();

                            sr.steps = 10000;
                            sr.memberId = SyncFlow.getCurrentMemberId();
                            sr.modifyState = EditAction.modify;
                            sr.timeStamp = new Date();
                            sr.date = AppConfig.isoDateFormat.format(new Date());

                            ArrayList<StepsRecord> steps = SyncFlow.dataManager.getStepsById(SyncFlow.getCurrentMemberId());

                            // The last stored record wins and only its steps are sent, so the
                            // fields set above matter only when nothing is stored.
                            if (steps != null && steps.size() != 0) sr = steps.get(steps.size() - 1);

                            // to next step
                            sendStepsTarget(sr.steps);
                        }
                        break;
                    }

                    case 771: {

                        sendUnitInfo();
                        break;
                    }

                    // sendAlarmClockRequest reads pendingCount as its entry number, so resetting
                    // it to 1 before the first alarm keeps a count left over from an earlier sync
                    // from skipping entries.
                    case 784: {

                        // reset, in advance
                        SyncFlow.pendingCount = 1;

                        // to next command
                        sendAlarmClockRequest();
                        break;
                    }

                    case 785: {

                        sendIdleAlert();
                        break;
                    }

                    case 800: {

                        sendAntiLostSwitch();
                        break;
                    }

                    case 801: {

                        sendHandedness();
                        break;
                    }

                    // Reply 802 ends the settings writes and turns to reading device info; the
                    // reads then chain through the 513, 43532 and 516 cases, each storing a value
                    // and sending the next request.
                    case 802: {

                        requestBasicInfo();
                        break;
                    }

                    case 43532: {

                        // Kept as text in SyncFlow and written later under the "serialNumber" key
                        // of the device details.
                        SyncFlow.careOneSerialNumber = DeviceNameCommands.parseDeviceName(byteValues);

                        // to next command
                        requestMacAddress();
                        break;
                    }

                    default:
                        break;
                }
            }

            // ------------------------------------------------------------------------
            // data notifications loop to read activity and sleep
            // ------------------------------------------------------------------------

            else if (action.equalsIgnoreCase("Action_CareOne_DATA_Available_4")) {

                // Every packet in the data loop, each sport or sleep fragment included, pushes the
                // 5-second timeout back, so the loop fails only after 5 s with no packet at all
                // rather than 5 s after the last command.
                SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);
                SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);

                byte[] byteValues = intent.getByteArrayExtra("Receive_CareOne_Rawdata");
                int    intValues  = intent.getIntExtra("Receive_CareOne_Type", -1);

                switch (intValues) {

                    // Types 2049 and 2050 carry no data here; what they advance depends only on
                    // the current syncAction.
                    case 2049: {
                        advanceSyncState();
                        break;
                    }

                    case 2050: {
                        advanceSyncState();
                        break;
                    }

                    case 2286: {
                        // Sends the disconnect request, then blocks this thread for one second, so
                        // whatever advanceSyncState writes next goes out after the pause.
                        BleController.writeHealthCommand(SettingsCommands.requestDisconnect());
                        pauseBeforeNextStep();
                        advanceSyncState();
                        break;
                    }

                    // sport today
                    case 525057: {
                        // Sport fragments are buffered inside ActivityParser; nothing is queued
                        // until the matching End state calls buildSportRecords.
                        ActivityParser.receiveSportPacket(byteValues);
                        break;
                    }

                    // End of today's sport transfer; advanceSyncState then asks ActivityParser
                    // whether the buffered data is complete.
                    case 525058: {
                        advanceSyncState();
                        break;
                    }

                    // sleep today
                    case 525313: {
                        ActivityParser.receiveSleepPacket(byteValues);
                        break;
                    }

                    case 525314: {
                        advanceSyncState();
                        break;
                    }

                    // sport history
                    case 525569: {
                        // Only the first packet of a history pass decides whether another pass
                        // follows: a non-empty first packet sets pendingEnabledA, an empty one
                        // clears it, and later packets of the pass leave it unchanged. Every
                        // packet, empty or not, is still handed to the parser.
                        if (ActivityParser.isFirstPacket(byteValues)) {
                            if (! ActivityParser.isEmptyPayload(byteValues))
                                SyncFlow.pendingEnabledA = true;
                            else
                                SyncFlow.pendingEnabledA = false;
                        }
                        // Logged on every sport-history packet, so later packets repeat the value
                        // set by the first.
                        SyncFlow.logSyncMessage("isNeedToSyncNextSportHistory = " + SyncFlow.pendingEnabledA);
                        ActivityParser.receiveSportPacket(byteValues);
                        break;
                    }

                    case 525570: {
                        advanceSyncState();
                        break;
                    }

                    // sleep history
                    case 525825: {
                        // Same rule for sleep history; healthSleepHistoryEnd reads pendingAddedA.
                        if (ActivityParser.isFirstPacket(byteValues)) {
                            if (! ActivityParser.isEmptyPayload(byteValues))
                                SyncFlow.pendingAddedA = true;
                            else
                                SyncFlow.pendingAddedA = false;
                        }
                        SyncFlow.logSyncMessage("isNeedToSyncNextSleepHistory = " + SyncFlow.pendingAddedA);
                        ActivityParser.receiveSleepPacket(byteValues);
                        break;
                    }

                    case 525826: {
                        advanceSyncState();
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // next steps
    // ------------------------------------------------------------------------

    private void sendUserInfo() {

        // Each send method follows the same pattern: cancel the pending timeout, record the step
        // in syncAction, write, then post a fresh 5-second timeout, so the timeout counts from
        // this write rather than an earlier one.
        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setUserInfo;

        byte[] data = SetupCommands.setAlarmConfig(new DailySummary(SyncFlow.getCurrentMember()));

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendAlarmClockRequest() {

        // Starts empty so a missing or unreadable newAlarmClockArray still lets an alarm command
        // go out, built from the zero defaults below.
        JSONArray newAlarmClockQueue = new JSONArray();

        // alarm settings
        int  min    = 0;
        // These zeros are what gets sent whenever no entry is read: alarm off, no days, time 0 and
        // mode 0.
        int  onOff  = 0;
        int  mode   = 0;
        byte[] dowb = new byte[7];

        boolean isNeedToLoop;

        try {

            // The device details are parsed again on every alarm step; a JSONException here is
            // only logged, and optJSONArray yields null for a missing or non-array key, so in both
            // cases the queue stays empty.
            JSONArray alarmArray = new JSONObject(SyncFlow.careOneDevice.getDetails()).optJSONArray("newAlarmClockArray");

            if (alarmArray != null) newAlarmClockQueue = alarmArray;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        int intValue = SyncFlow.pendingCount;
        // The JSON index is pendingCount - 1 for counts 1 to 5, and pendingCount + 4 above 5 when
        // the array holds at least pendingCount + 5 entries. For example, count 3 reads index 2,
        // and count 6 with 11 entries reads index 10.
        if (SyncFlow.pendingCount <= 5) {

            isNeedToLoop = true;

        } else if (SyncFlow.pendingCount > 5 && ((SyncFlow.pendingCount + 5) <= newAlarmClockQueue.length())) {

            intValue = SyncFlow.pendingCount + 5;

            isNeedToLoop = true;

        } else {

            // Above 5 with too short an array, no entry is read and the zero defaults are sent,
            // still under the CareSetting_SetAlarm step.
            isNeedToLoop = false;
        }

        if (isNeedToLoop) {

            try {

                // For counts 1 to 5 the entry is read without a length check; if the array is
                // shorter, getJSONObject throws, the exception is logged, and the zero defaults
                // are sent.
                JSONObject info = newAlarmClockQueue.getJSONObject(intValue - 1);

                mode = info.optInt("alarmClockCategory");

                min = info.optInt("alarmClockTimestamp");

                int dofw = info.optInt("alarmClockOnOffDays");

                // bit 7 is the on/off switch, bits 6..0 the days
                onOff = (dofw >> 7 & 1) == 1 ? 1 : 0;

                // Worked example: alarmClockOnOffDays 129 (binary 10000001) gives onOff 1 with
                // only dowb[6] set, while 64 alone sets only dowb[0] and leaves onOff 0.
                dowb[0] = (dofw >> 6 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[1] = (dofw >> 5 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[2] = (dofw >> 4 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[3] = (dofw >> 3 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[4] = (dofw >> 2 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[5] = (dofw >> 1 & 1) == 1 ? (byte) 1 : (byte) 0;
                dowb[6] =  (dofw & 1)     == 1 ? (byte) 1 : (byte) 0;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // syncStep is a separate field from syncAction; in this receiver it is set only here and
        // in writeFitnessDataToDb.
        SyncFlow.syncStep = CareCommand.CareSetting_SetAlarm;

        sendAlarmSetting(SyncFlow.pendingCount, onOff, dowb, min, mode);
    }

    private void sendAlarmSetting(int hr, int onOff, byte[] ddd, int min, int mode) {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setAlarm;

        AlarmFlags af = new AlarmFlags();

        af.setHour(hr);
        // With an alarmClockTimestamp of 27000 seconds, 27000 / 3600 = 7 goes to setMinute and
        // 27000 % 3600 / 60 = 30 goes to setInterval, while setHour receives the pendingCount
        // passed in as hr.
        af.setMinute(min / 3600);
        af.setInterval(min % 3600 / 60);
        af.setMode(mode);
        // packFlags takes onOff first, then dowb[1] to dowb[6], and dowb[0], which holds bit 6 of
        // the stored value, last.
        af.packFlags(onOff == 1, ddd[1] == 1, ddd[2] == 1, ddd[3] == 1, ddd[4] == 1, ddd[5] == 1, ddd[6] == 1, ddd[0] == 1);

        byte[] data = SetupCommands.setUserProfile(af);
        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendStepsTarget(int v) {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setStepsTarget;

        // v is the step count chosen in case 770: the last stored record's steps, or 10000 when
        // none is stored.
        byte[] data = SetupCommands.setStepGoal(v);

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendUnitInfo() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setUnitInfo;

        CareXSettings careXSettings = new CareXSettings();

        // Any unit system other than Metric is encoded as 2.
        careXSettings.setUnit(SyncFlow.unitSystem == UnitSystem.Metric ? 1 : 2);

        try {

            // timeFormat defaults to true, encoded as 1, when the key is absent. If the details
            // fail to parse, setTimeFormat is never called, but the member is still set and the
            // command is still written.
            boolean timeFormat = (new JSONObject(SyncFlow.careOneDevice.details)).optBoolean("timeFormat", true);

            careXSettings.setTimeFormat(timeFormat ? 1 : 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        careXSettings.setMember(SyncFlow.getCurrentMember());

        byte[] data = SetupCommands.setWearConfig(careXSettings);

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendIdleAlert() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setIdleAlert;

        try {

            JSONObject ai = new JSONObject(SyncFlow.careOneDevice.details);

            com.melridor.command2.IdleAlertData idleAlertData = new com.melridor.command2.IdleAlertData();

            // Defaults are seconds since midnight: 32400 is 9:00, 61200 is 17:00, and 900 gives a
            // 15-minute interval. For example, 32400 / 3600 = 9 hours and 32400 % 3600 / 60 = 0
            // minutes.
            int startTimeStamp = ai.optInt("idleStartTimeStamp", 32400);
            int stopTimeStamp  = ai.optInt("idleEndTimeStamp",   61200);
            int rangeStamp     = ai.optInt("idleIntervalTimeStamp", 900);

            idleAlertData.setStartHour(startTimeStamp / 3600);
            idleAlertData.setStartMinute(startTimeStamp % 3600 / 60);
            idleAlertData.setEndHour(stopTimeStamp / 3600);
            idleAlertData.setEndMinute(stopTimeStamp % 3600 / 60);
            idleAlertData.setIntervalMinutes(rangeStamp / 60);
            // The alert stays off unless idleAlertOnOff is stored as true.
            idleAlertData.setEnabled(ai.optBoolean("idleAlertOnOff", false));

            byte[] data = SetupCommands.setDeviceSettings(idleAlertData);

            BleController.writeFuncCommand(data);

        } catch (JSONException e) {

            // On a parse failure nothing is written, yet the timeout below is still posted, so
            // only that timeout remains to end the step; the next two methods behave the same way.
            e.printStackTrace();
        }

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendAntiLostSwitch() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setAntiLost;

        try {

            // switchBLEAlert defaults to true when the key is absent.
            byte[] data = SetupCommands.setAntiLostEnabled((new JSONObject(SyncFlow.careOneDevice.details)).optBoolean("switchBLEAlert", true));

            BleController.writeFuncCommand(data);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void sendHandedness() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.setHand;

        try {

            // handedness defaults to false and is passed to setIdleAlertEnabled as is.
            byte[] data = SetupCommands.setIdleAlertEnabled((new JSONObject(SyncFlow.careOneDevice.details)).optBoolean("handedness", false));

            BleController.writeFuncCommand(data);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void requestBasicInfo() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.getBasicInfo;

        byte[] data = DeviceInfoCommands.getFirmwareVersion();

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void requestSerialNumber() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.getSerialNumber;

        byte[] data = DeviceNameCommands.requestDeviceName();

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void requestMacAddress() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        SyncFlow.syncAction = SyncStep.getMacAddr;

        byte[] data = DeviceInfoCommands.getMacAddress();

        BleController.writeFuncCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    // ------------------------------------------------------------------------
    // next steps and data loop
    // ------------------------------------------------------------------------

    private void startHealthSync() {

        SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);

        // Runs before any health command is written, so it always precedes the records
        // advanceSyncState queues in this run.
        SyncFlow.resetSyncLists();

        SyncFlow.syncAction = SyncStep.healthStart;

        // setWristLightOn opens the health loop and setWristLightOff closes it in
        // healthSleepHistoryEnd; the next advancing packet finds syncAction at healthStart.
        byte[] data = SettingsCommands.setWristLightOn();
        BleController.writeHealthCommand(data);

        SyncFlow.mainHandler.postDelayed(SyncFlow.syncTimeoutTask, 5000L);
    }

    private void advanceSyncState() {

        // Advances once per end-of-step reply. Each Begin state resends its command while
        // isSportComplete or isSleepComplete returns false, at most 5 times, counted in
        // pendingIndexA; a sixth false result reports failure. Each End state resets pendingIndexA
        // to 0, queues the parsed records and sends the next command.
        switch (SyncFlow.syncAction) {

            // healthStart, healthSportTodayBegin, healthSportTodayEnd

            case healthStart:
                // healthStart does no checking of its own; the next advancing packet reaches
                // healthSportTodayBegin, which checks whether today's sport data arrived in full.
                SyncFlow.syncAction = SyncStep.healthSportTodayBegin;
                byte[] unitMetric = SettingsCommands.setUnitMetric();
                BleController.writeHealthCommand(unitMetric);
                break;

            case healthSportTodayBegin: {
                // retry up to 5 times
                if (!ActivityParser.isSportComplete()) {
                    if (SyncFlow.pendingIndexA < 5) {
                        SyncFlow.pendingIndexA += 1;
                        SyncFlow.syncAction = SyncStep.healthSportTodayBegin;
                        byte[] unitMetric1 = SettingsCommands.setUnitMetric();
                        BleController.writeHealthCommand(unitMetric1);
                    } else {
                        SyncFlow.onCareOneSyncError2();
                    }
                } else {
                    // Each Begin/End pair uses two different commands: the Begin command is resent
                    // on retries, and the End command goes out once the data is complete, so the
                    // next advancing packet lands in the End case.
                    SyncFlow.syncAction = SyncStep.healthSportTodayEnd;
                    byte[] unitImperial = SettingsCommands.setUnitImperial();
                    BleController.writeHealthCommand(unitImperial);
                }
                break;
            }

            case healthSportTodayEnd: {
                // Resetting here lets the next Begin state start with its full five retries.
                SyncFlow.pendingIndexA = 0;
                for (ActivityEntry activity : ActivityParser.buildSportRecords()) {
                    // pendingCareQueue keeps collecting entries across every pass until
                    // healthFinish writes them.
                    SyncFlow.pendingCareQueue.add(activity);
                }
                SyncFlow.syncAction = SyncStep.healthSleepTodayBegin;
                byte[] alarmOn = SettingsCommands.setAlarmOn();
                BleController.writeHealthCommand(alarmOn);
                break;
            }

            // healthSleepTodayBegin, healthSleepTodayEnd

            case healthSleepTodayBegin: {
                // retry up to 5 times
                if (!ActivityParser.isSleepComplete()) {
                    if (SyncFlow.pendingIndexA < 5) {
                        SyncFlow.pendingIndexA += 1;
                        SyncFlow.syncAction = SyncStep.healthSleepTodayBegin;
                        byte[] alarmOn = SettingsCommands.setAlarmOn();
                        BleController.writeHealthCommand(alarmOn);
                    } else {
                        SyncFlow.onCareOneSyncError2();
                    }
                } else {
                    SyncFlow.syncAction = SyncStep.healthSleepTodayEnd;
                    byte[] alarmOff = SettingsCommands.setAlarmOff();
                    BleController.writeHealthCommand(alarmOff);
                }
                break;
            }

            case healthSleepTodayEnd: {
                // the first record becomes an activity entry, the rest are stored as sleep records
                SyncFlow.pendingIndexA = 0;
                ArrayList<SleepRecord> records = ActivityParser.buildSleepRecords();
                // An empty result queues nothing, but the loop still moves on. The first record's
                // entry carries zero steps, distance and calories, so only its time and source
                // line are new data.
                if (records.size() > 0) {
                    ActivityEntry db0 = new ActivityEntry();
                    db0.setMemberId(records.get(0).getMemberId());
                    db0.setTimestamp(records.get(0).getTimestamp());
                    db0.setSteps(0L);
                    db0.setDistance(0L);
                    db0.setCalories(0L);
                    db0.setSourceName(records.get(0).getSourceName());
                    SyncFlow.pendingCareQueue.add(db0);
                    for (int idx = 1; idx < records.size(); idx++) {
                        SyncFlow.pendingCareOneQueue.add(records.get(idx));
                    }
                }
                SyncFlow.syncAction = SyncStep.healthSportHistoryBegin;
                byte[] idleAlertOn = SettingsCommands.setIdleAlertOn();
                BleController.writeHealthCommand(idleAlertOn);
                break;
            }

            // healthSportHistoryBegin, healthSportHistoryEnd
            // !! it'll jump to healthSleepHistoryBegin when isNeedToSyncNextSportHistory == false !!

            case healthSportHistoryBegin: {
                // retry up to 5 times
                if (!ActivityParser.isSportComplete()) {
                    if (SyncFlow.pendingIndexA < 5) {
                        SyncFlow.pendingIndexA += 1;
                        SyncFlow.syncAction = SyncStep.healthSportHistoryBegin;
                        byte[] idleAlertOn = SettingsCommands.setIdleAlertOn();
                        BleController.writeHealthCommand(idleAlertOn);
                    } else {
                        SyncFlow.onCareOneSyncError2();
                    }
                } else {
                    SyncFlow.syncAction = SyncStep.healthSportHistoryEnd;
                    byte[] idleAlertOff = SettingsCommands.setIdleAlertOff();
                    BleController.writeHealthCommand(idleAlertOff);
                }
                break;
            }

            case healthSportHistoryEnd: {
                SyncFlow.pendingIndexA = 0;
                for (ActivityEntry activity : ActivityParser.buildSportRecords()) {
                    SyncFlow.pendingCareQueue.add(activity);
                }
                // The first packet of the pass just parsed set pendingEnabledA, so an empty first
                // packet is what ends the sport history loop.
                if (SyncFlow.pendingEnabledA) {
                    // With three history passes whose first packets are non-empty, non-empty and
                    // empty, the first two End visits send setIdleAlertOn again, and the third,
                    // after queuing whatever it parsed, moves on to sleep history.
                    SyncFlow.syncAction = SyncStep.healthSportHistoryBegin;
                    byte[] idleAlertOn = SettingsCommands.setIdleAlertOn();
                    BleController.writeHealthCommand(idleAlertOn);
                } else {
                    SyncFlow.syncAction = SyncStep.healthSleepHistoryBegin;
                    byte[] antiLostOn = SettingsCommands.setAntiLostOn();
                    BleController.writeHealthCommand(antiLostOn);
                }
                break;
            }

            // healthSleepHistoryBegin, healthSleepHistoryEnd
            // !! it'll jump to healthFinish when isNeedToSyncNextSleepHistory == false !!

            case healthSleepHistoryBegin: {
                // retry up to 5 times
                if (!ActivityParser.isSleepComplete()) {
                    if (SyncFlow.pendingIndexA < 5) {
                        SyncFlow.pendingIndexA += 1;
                        SyncFlow.syncAction = SyncStep.healthSleepHistoryBegin;
                        byte[] antiLostOn = SettingsCommands.setAntiLostOn();
                        BleController.writeHealthCommand(antiLostOn);
                    } else {
                        SyncFlow.onCareOneSyncError2();
                    }
                } else {
                    SyncFlow.syncAction = SyncStep.healthSleepHistoryEnd;
                    byte[] antiLostOff = SettingsCommands.setAntiLostOff();
                    BleController.writeHealthCommand(antiLostOff);
                }
                break;
            }

            case healthSleepHistoryEnd: {
                // the first record becomes an activity entry, the rest are stored as sleep records
                SyncFlow.pendingIndexA = 0;
                ArrayList<SleepRecord> records = ActivityParser.buildSleepRecords();
                if (records.size() > 0) {
                    ActivityEntry db0 = new ActivityEntry();
                    db0.setMemberId(records.get(0).getMemberId());
                    db0.setTimestamp(records.get(0).getTimestamp());
                    db0.setSteps(0L);
                    db0.setDistance(0L);
                    db0.setCalories(0L);
                    db0.setSourceName(records.get(0).getSourceName());
                    SyncFlow.pendingCareQueue.add(db0);
                    for (int idx = 1; idx < records.size(); idx++) {
                        SyncFlow.pendingCareOneQueue.add(records.get(idx));
                    }
                }
                // The first packet of the pass just parsed set pendingAddedA, so an empty first
                // packet is what moves on to healthFinish.
                if (SyncFlow.pendingAddedA) {
                    SyncFlow.syncAction = SyncStep.healthSleepHistoryBegin;
                    byte[] antiLostOn = SettingsCommands.setAntiLostOn();
                    BleController.writeHealthCommand(antiLostOn);
                } else {
                    SyncFlow.syncAction = SyncStep.healthFinish;
                    // The next advancing packet finds healthFinish, which writes everything
                    // collected in this loop.
                    byte[] wristLightOff = SettingsCommands.setWristLightOff();
                    BleController.writeHealthCommand(wristLightOff);
                }
                break;
            }

            // healthFinish

            case healthFinish:
                // to next step
                SyncFlow.mainHandler.removeCallbacks(SyncFlow.syncTimeoutTask);
                // The timeout is cancelled first because the packet that led here re-armed it; the
                // database writes and startFitScaleSync then run on this thread with no timeout
                // pending.
                writeFitnessDataToDb();
                break;

            // Packets that arrive with syncAction set to none or to a settings step leave the
            // state unchanged.
            default:
                break;
        }
    }

    // ------------------------------------------------------------------------
    // short wait before continuing the data loop
    // ------------------------------------------------------------------------

    private void pauseBeforeNextStep() {

        try {
            // Blocks the calling thread for one second; an interrupt only cuts the wait short and
            // is logged.
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------------
    // db saving
    // ------------------------------------------------------------------------

    private void writeFitnessDataToDb() {

        SyncFlow.syncStep = CareCommand.CareWriteFitnessDataToDB;

        SyncFlow.logSyncMessage("doCareOneFitnessDataInsertToDatabase()");
        // insert & update
        if (SyncFlow.pendingCareQueue != null) {

            // Activities are upserted: an entry that hasActivity already knows is updated in
            // place, any other is saved, both with EditAction.modify.
            for (ActivityEntry activity : SyncFlow.pendingCareQueue) {

                if (!SyncFlow.dataManager.hasActivity(activity)) {
                    SyncFlow.dataManager.saveActivity(activity, EditAction.modify);
                    SyncFlow.logSyncMessage("insert activity: " + activity.toJson());
                    Log.d("Care One", "insert activity: " + activity.toJson());
                } else {
                    SyncFlow.dataManager.updateActivity(activity, EditAction.modify);
                    SyncFlow.logSyncMessage("update activity: " + activity.toJson());
                    Log.d("Care One", "update activity: " + activity.toJson());
                }
            }
        }
        // insert only
        if (SyncFlow.pendingCareOneQueue != null) {

            // Sleep records are insert-only: a record that hasSleep reports as stored is skipped
            // and never updated.
            for (SleepRecord sleep : SyncFlow.pendingCareOneQueue) {

                if (!SyncFlow.dataManager.hasSleep(sleep)) {
                    SyncFlow.dataManager.saveSleep(sleep, EditAction.modify);
                    SyncFlow.logSyncMessage("insert sleep: " + sleep.toJson());
                    Log.d("Care One", "insert sleep: " + sleep.toJson());
                }
            }
        }

        // Runs even when both queues are null or empty, so device info is refreshed at the end of
        // every finished health loop.
        writeDeviceInfoToDb();
    }

    private void writeDeviceInfoToDb() {

        // Updates the first stored entry whose productLine is "MelriDor_CAREONE", or saves a new
        // entry when none matches. The finally block runs even after the JSONException return, so
        // syncAction is always reset and startFitScaleSync always starts. On that exception
        // nothing is saved and careOneDevice is unchanged.
        try {
            ArrayList<DeviceInfoEntry> deviceInfos = SyncFlow.dataManager.getDevicesById(SyncFlow.getCurrentMemberId());

            // Used only when no stored entry matches; the loop below replaces it with the first
            // match.
            DeviceInfoEntry deviceInfo = new DeviceInfoEntry();

            if (deviceInfos != null && deviceInfos.size() != 0) {
                for (DeviceInfoEntry di : deviceInfos) {
                    if (di.productLine.equals("MelriDor_CAREONE")) {
                        deviceInfo = di;
                        break;
                    }
                }
            }

            // The sync time is the moment of writing, not the time of the synced data.
            deviceInfo.lastSyncTime = new Date();
            deviceInfo.lastBatteryInfo = SyncFlow.careOneStatusText;
            deviceInfo.macAddress = SyncFlow.careOneMacAddress;

            // Existing detail keys are kept; only the four keys below are added or overwritten.
            JSONObject jsonObject = new JSONObject(deviceInfo.details);

            jsonObject.put("isUpdateingFirmware", false);
            jsonObject.put("firmwareVersion",     SyncFlow.careOneFirmwareVersion);
            jsonObject.put("serialNumber",        SyncFlow.careOneSerialNumber);
            jsonObject.put("macAddress",          SyncFlow.careOneMacAddress);
            deviceInfo.details = jsonObject.toString();

            SyncFlow.dataManager.updateDevice(deviceInfo, EditAction.modify);

            // Replacing careOneDevice means later reads of its details, such as those in
            // sendUnitInfo, see the JSON just written.
            SyncFlow.careOneDevice = deviceInfo;

            SyncFlow.logSyncMessage("doCareOneWriteDeviceInfoToDB(), deviceInfo = " + deviceInfo.toJson());

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        } finally {
            SyncFlow.syncAction = SyncStep.none;
            SyncFlow.startFitScaleSync();
        }
    }
}
