/*
 * Turns a received GATT characteristic into an app broadcast. The first two bytes of its value
 * pick an int type code and a label. For the byte pairs 0x08 0x03 to 0x08 0x06, the current
 * SyncFlow sync step also picks a begin or end variant. The Intent carries the given action, the
 * type code and the raw bytes, and the same event is logged to Logcat and to the FitUtils log.
 * Only the static log tag is shared between calls.
 */
package com.melridor.fit.api.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melridor.command2.PacketBase;
import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.SyncStep;

public class CareOneBroadcaster {

    /**
     * Used both as the Logcat tag and as the bracketed prefix of the FitUtils log line.
     */
    private static String deviceName = "Care One";

    /**
     * A null context returns at once, with no log and no broadcast. A null characteristic still
     * sends the broadcast, but the Intent then has no Receive_CareOne_Type extra and a null
     * Receive_CareOne_Rawdata extra.
     */
    public static void sendCareOneBroadcast(Context context, String action, BluetoothGattCharacteristic characteristic) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        String rawValueLog = "";
        String typeString = "";
        byte[] rawData = null;

        if (characteristic != null) {
            // Stays -1 when the byte pair is not in the table below, or when a sync-dependent pair
            // arrives outside its matching sync step. -1 is still sent as the type extra.
            int careOneType = -1;
            rawData = characteristic.getValue();
            // The code is the two bytes joined, e.g. first byte 0x03 and second byte 0x02 give
            // 0x0302 with the SET_ALARM label.
            switch (PacketBase.getFirstByte(rawData)) {
                case 0x02:
                    switch (PacketBase.getSecondByte(rawData)) {
                        case 0x01:
                            careOneType = 0x0201;
                            typeString = "CAREONE_TRANS_FUNC_GET_BASIC_INFO";
                            break;
                        case 0x04:
                            careOneType = 0x0204;
                            typeString = "CAREONE_TRANS_FUNC_GET_MAC_ADDR";
                            break;
                    }
                    break;
                case 0x03:
                    switch (PacketBase.getSecondByte(rawData)) {
                        case 0x01:
                            careOneType = 0x0301;
                            typeString = "CAREONE_TRANS_FUNC_SET_TIMESTAMP";
                            break;
                        case 0x02:
                            careOneType = 0x0302;
                            typeString = "CAREONE_TRANS_FUNC_SET_ALARM";
                            break;
                        case 0x03:
                            careOneType = 0x0303;
                            typeString = "CAREONE_TRANS_FUNC_SET_TARGET";
                            break;
                        case 0x10:
                            careOneType = 0x0310;
                            typeString = "CAREONE_TRANS_FUNC_SET_USER_INFO";
                            break;
                        case 0x11:
                            careOneType = 0x0311;
                            typeString = "CAREONE_TRANS_FUNC_SET_UNIT_INFO";
                            break;
                        case 0x20:
                            careOneType = 0x0320;
                            typeString = "CAREONE_TRANS_FUNC_SET_IDLE_ALERT";
                            break;
                        case 0x21:
                            careOneType = 0x0321;
                            typeString = "CAREONE_TRANS_FUNC_SET_ANTILOST";
                            break;
                        case 0x22:
                            careOneType = 0x0322;
                            typeString = "CAREONE_TRANS_FUNC_SET_HAND";
                            break;
                    }
                    break;
                case 0x04:
                    switch (PacketBase.getSecondByte(rawData)) {
                        case 0x01:
                            careOneType = 0x0401;
                            typeString = "CAREONE_TRANS_FUNC_BIND_DEVICE";
                            break;
                        case 0x02:
                            careOneType = 0x0402;
                            typeString = "CAREONE_TRANS_FUNC_UNBIND_DEVICE";
                            break;
                    }
                    break;
                case 0x08:
                    switch (PacketBase.getSecondByte(rawData)) {
                        case 0x01:
                            careOneType = 0x0801;
                            typeString = "CAREONE_TRANS_HEALTH_SYNC_START";
                            break;
                        case 0x02:
                            careOneType = 0x0802;
                            typeString = "CAREONE_TRANS_HEALTH_SYNC_FINISH";
                            break;
                        case 0x03:
                            // The same byte pair means begin or end depending on the step SyncFlow
                            // is at, so the code gains a third byte: 01 for begin and 02 for end,
                            // e.g. 0x080301. If the step is neither, careOneType keeps -1 and the
                            // label stays empty.
                            if (SyncFlow.getSyncAction() == SyncStep.healthSportTodayBegin) {
                                careOneType = 0x08_03_01;
                                typeString = "CAREONE_TRANS_HEALTH_SPORT_TODAY_BEGIN";
                            } else if (SyncFlow.getSyncAction() == SyncStep.healthSportTodayEnd) {
                                careOneType = 0x08_03_02;
                                typeString = "CAREONE_TRANS_HEALTH_SPORT_TODAY_END";
                            }
                            break;
                        case 0x04:
                            if (SyncFlow.getSyncAction() == SyncStep.healthSleepTodayBegin) {
                                careOneType = 0x08_04_01;
                                typeString = "CAREONE_TRANS_HEALTH_SLEEP_TODAY_BEGIN";
                            } else if (SyncFlow.getSyncAction() == SyncStep.healthSleepTodayEnd) {
                                careOneType = 0x08_04_02;
                                typeString = "CAREONE_TRANS_HEALTH_SLEEP_TODAY_END";
                            }
                            break;
                        case 0x05:
                            if (SyncFlow.getSyncAction() == SyncStep.healthSportHistoryBegin) {
                                careOneType = 0x08_05_01;
                                typeString = "CAREONE_TRANS_HEALTH_SPORT_HISTORY_BEGIN";
                            } else if (SyncFlow.getSyncAction() == SyncStep.healthSportHistoryEnd) {
                                careOneType = 0x08_05_02;
                                typeString = "CAREONE_TRANS_HEALTH_SPORT_HISTORY_END";
                            }
                            break;
                        case 0x06:
                            if (SyncFlow.getSyncAction() == SyncStep.healthSleepHistoryBegin) {
                                careOneType = 0x08_06_01;
                                typeString = "CAREONE_TRANS_HEALTH_SLEEP_HISTORY_BEGIN";
                            } else if (SyncFlow.getSyncAction() == SyncStep.healthSleepHistoryEnd) {
                                careOneType = 0x08_06_02;
                                typeString = "CAREONE_TRANS_HEALTH_SLEEP_HISTORY_END";
                            }
                            break;
                        // -18 is 0xEE read as a signed byte, and the code sent for it is 0x08EE.
                        case -18:
                            careOneType = 0x08EE;
                            typeString = "CAREONE_TRANS_HEALTH_DATA_SEND_FINISHED";
                            break;
                    }
                    break;
                // -86 is 0xAA read as a signed byte, which gives codes of the form 0xAAxx such as
                // 0xAA0C.
                case -86:
                    switch (PacketBase.getSecondByte(rawData)) {
                        case 0x0C:
                            careOneType = 0xAA0C;
                            typeString = "CAREONE_TRANS_FUNC_GET_SERIAL_NUMBER";
                            break;
                    }
                    break;
            }
            // Placed inside the null check, so the type extra exists only when there was a
            // characteristic to classify.
            intent.putExtra("Receive_CareOne_Type", careOneType);
        }

        if (rawData != null) {
            // Masking with 0xFF turns each signed byte into a value from 0 to 255 before printing.
            // For example, byte -86 is logged as 170, followed by a space.
            for (int byteChar = 0; byteChar < rawData.length; byteChar++) {
                int rawValue = rawData[byteChar] & 0xFF;
                rawValueLog += (String.valueOf(rawValue) + " ");
            }
        }

        logMessage("sendBroadcast(), action = " + action + ", type = " + typeString + ", data = " + rawValueLog);
        // rawData is the array from getValue, or null when no characteristic was given.
        intent.putExtra("Receive_CareOne_Rawdata", rawData);
        context.sendBroadcast(intent);
    }

    /**
     * Writes the message twice: to Logcat under deviceName, and through FitUtils with the context
     * held by BleController, prefixed as "[Care One], ".
     */
    private static void logMessage(String msg) {
        Log.d(deviceName, msg);
        FitUtils.logMessage(BleController.getContext(), "[" + deviceName + "], " + msg);
    }

}
