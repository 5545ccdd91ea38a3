/*
 * Static helpers shared across the app. They turn server JSON replies, each carrying a
 * "returnData" array or object, into model records, and they build "inputData" request bodies from
 * records. They also decode fixed-length device byte packets, convert and format height and weight
 * between metric and imperial, and do date arithmetic and formatting. Timestamps go through
 * parseDate and formatDate, which share AppConfig.dateTimeFormat, so sent and received times use
 * one pattern. Several builders read the static SyncFlow.auth_token and SyncFlow.unitSystem, and
 * calculateWeeklyTarget writes into DashboardActivity.selectedMember, so that shared state must be
 * set before these are called.
 */
package com.melridor.fit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.melridor.fit.activity.DashboardActivity;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.BodyMetric;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.GoalStatus;
import com.melridor.fit.constant.IndicatorColor;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.datamodel.DbActivityRecord;
import com.melridor.fit.datamodel.DbSleepRecord;
import com.melridor.fit.datamodel.DbWeightRecord;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.BloodPressureEntry;
import com.melridor.fit.model.DeviceInfoEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.SleepRecord;
import com.melridor.fit.model.StepsRecord;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.BodyRecord;
import com.melridor.fit.ui.data.GoalRecord;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FitUtils {

    /**
     * Upper-case hex characters indexed by nibble value 0 to 15; bytesToHex looks up each
     * half-byte here.
     */
    protected final static char[] hexDigits =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * Converts s toward the target system. For height the factors are 2.54 cm per inch and 0.3937
     * in per cm; otherwise weight uses 0.4536 kg per pound or 2.2046 pounds per kg. The source
     * unit is implied by target, so s must be in the other system. Only the imperial weight result
     * is rounded to a whole pound: 70 kg gives round(154.32) = 154, while 170 cm gives an
     * unrounded 66.929 in.
     */
    public static float convertUnit(float s, BodyMetric metric, UnitSystem target) {
        float r;
        if (metric == BodyMetric.Height) {
            r = (target == UnitSystem.Metric) ? (2.54f*s) : (0.393700787f*s);
        } else { // weight
            r = (target == UnitSystem.Metric) ? (0.45359236f*s) : (Math.round(2.2046227f*s));
        }
        return r;
    }

    /**
     * Copies d into a Calendar in the default time zone and sets the field to its current value
     * plus value, so d itself is untouched. The lenient default calendar normalises overflow:
     * adding 3 to MONTH from month index 10 gives 13, which rolls into index 1 of the next year.
     * Negative values move backwards the same way.
     */
    public static Date addCalendarField(final Date d, int field, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int current = calendar.get ( field );
        calendar.set ( field, current + value );
        return calendar.getTime();
    }

    /**
     * Same steps as addCalendarField fixed to Calendar.DATE. Lenient normalisation carries into
     * the month, so the 30th of a 31-day month plus 5 becomes the 4th of the next month.
     */
    public static Date addDays(final Date d, int value) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        int current = calendar.get ( Calendar.DATE );
        calendar.set ( Calendar.DATE, current + value );
        return calendar.getTime();
    }

    /**
     * Clears hour, minute and second on copies of both dates, then divides the millisecond gap by
     * 86,400,000 and truncates toward zero. The result is positive when d2 falls on a later day
     * than d1 and negative when it falls earlier; formatRelativeDate relies on this sign.
     */
    public static int daysBetween(final Date d1, final Date d2) {
        Calendar start = Calendar.getInstance ();
        Calendar end = Calendar.getInstance ();
        start.setTime(d1);
        start.set(Calendar.HOUR_OF_DAY,0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND,0);
        end.setTime(d2);
        end.set(Calendar.HOUR_OF_DAY,0);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND,0);
        long d = end.getTimeInMillis() - start.getTimeInMillis ();
        return (int) (d / (24*60*60*1000L));
    }

    /**
     * Parses with the shared AppConfig.dateTimeFormat. A ParseException is swallowed and null
     * returned, so every parser below can get a null date from an empty optString value instead of
     * an exception.
     */
    public static Date parseDate(String s) {
        Date d = null;
        try {
            d = AppConfig.dateTimeFormat.parse(s);
        } catch (ParseException e) {
            // unparseable input yields null
        }
        return d;
    }

    /**
     * Uses the same shared formatter as parseDate, so request bodies carry timestamps in the
     * pattern the parsers read back.
     */
    public static String formatDate(Date d) {
        return AppConfig.dateTimeFormat.format(d);
    }

    /**
     * Builds one MemberProfile per element of the reply's "returnData" array. memberID, height and
     * weight go through Integer.valueOf or Float.valueOf on optString text, so a missing key
     * arrives as "" and throws NumberFormatException, which the JSONException handler does not
     * catch. A JSONException is printed and the members gathered so far are returned.
     */
    public static ArrayList<MemberProfile> parseMemberList (JSONObject json) {
        JSONArray returnData;
        ArrayList<MemberProfile> memberList = new ArrayList<MemberProfile>();
        memberList.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++){
                MemberProfile m = new MemberProfile();
                m.memberId = Integer.valueOf(returnData.getJSONObject(i).optString("memberID"));
                m.name = returnData.getJSONObject(i).optString("name");
                m.birthday = FitUtils.parseDate(returnData.getJSONObject(i).optString("birthday"));
                m.childBirthday = FitUtils.parseDate(returnData.getJSONObject(i).optString("childBirthday"));
                // Any gender text other than exactly "male" or "female", including an empty or
                // missing value, maps to UserGender.pregnant.
                String g = returnData.getJSONObject(i).optString("gender");
                if (g.equals("male"))
                    m.gender = UserGender.male;
                else if (g.equals("female"))
                    m.gender = UserGender.female;
                else
                    m.gender = UserGender.pregnant;
                m.height = Float.valueOf(returnData.getJSONObject(i).optString("height"));
                m.weight = Float.valueOf(returnData.getJSONObject(i).optString("weight"));
                // The reply is not read for an icon, so every parsed member starts with an empty
                // iconUrl.
                m.iconUrl = "";
                // Pregnancy is on only for the exact text "1". Only then is weightBeforePregnant
                // parsed, so a non-pregnant member keeps that field's default.
                m.pregnant = (returnData.getJSONObject(i).optString("isPregnant").equals("1"));
                if (m.pregnant)
                    m.weightBeforePregnant = Float.valueOf(returnData.getJSONObject(i).optString("weightBeforePregnant"));
                memberList.add(m);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Returns true only when "returnData" is an object whose "status" is exactly "successful". If
     * returnData is missing or not an object, getJSONObject throws JSONException, which is
     * printed, and the result stays false.
     */
    public static boolean isSuccessful (JSONObject json) {
        boolean result = false;
        JSONObject returnData;
        try {
            returnData = json.getJSONObject("returnData");
            if (returnData.optString("status").equals("successful"))
                result = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Copies seven string fields of each element into a map under the same key names and hands it
     * to mapToWeightRecord, so the mood, source and weight defaults there apply. The map gets no
     * WeightRecordId or isModify key, so those record fields stay at their defaults.
     */
    public static ArrayList<WeightRecord> parseWeightRecords (JSONObject json) {
        JSONArray returnData;
        ArrayList<WeightRecord> weightRecords = new ArrayList<WeightRecord>();
        weightRecords.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> recordMap = new HashMap<String, String>();
                recordMap.put("comment", returnData.getJSONObject(i).optString("comment"));
                recordMap.put("inputSource", returnData.getJSONObject(i).optString("inputSource"));
                recordMap.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                recordMap.put("mood", returnData.getJSONObject(i).optString("mood"));
                recordMap.put("timestamp", returnData.getJSONObject(i).optString("timestamp"));
                recordMap.put("timezone", returnData.getJSONObject(i).optString("timezone"));
                recordMap.put("weight", returnData.getJSONObject(i).optString("weight"));
                weightRecords.add(FitUtils.mapToWeightRecord(recordMap));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weightRecords;
    }

    /**
     * Builds one ActivityEntry per element. distance, calories and steps must be integer text:
     * Long.valueOf rejects "1.5" or "" with NumberFormatException, which escapes this method. An
     * unreadable timestamp leaves timestamp null rather than failing.
     */
    public static ArrayList<ActivityEntry> parseActivityRecords (JSONObject json) {
        JSONArray returnData;
        ArrayList<ActivityEntry> records = new ArrayList<ActivityEntry>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                ActivityEntry r = new ActivityEntry();
                r.memberId = Long.valueOf(returnData.getJSONObject(i).optString("memberID"));
                r.distance = Long.valueOf(returnData.getJSONObject(i).optString("distance"));
                r.calories = Long.valueOf(returnData.getJSONObject(i).optString("calories"));
                r.steps = Long.valueOf(returnData.getJSONObject(i).optString("steps"));
                r.timestamp = FitUtils.parseDate(returnData.getJSONObject(i).optString("timestamp"));
                r.timezone = returnData.getJSONObject(i).optString("timezone");
                r.sourceName = returnData.getJSONObject(i).optString("sourceName");
                records.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Same pattern as parseActivityRecords with a single integer score; score and memberID must be
     * whole-number text.
     */
    public static ArrayList<SleepRecord> parseSleepRecords (JSONObject json) {
        JSONArray returnData;
        ArrayList<SleepRecord> records = new ArrayList<SleepRecord>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                SleepRecord r = new SleepRecord();
                r.memberId = Long.valueOf(returnData.getJSONObject(i).optString("memberID"));
                r.score = Integer.valueOf(returnData.getJSONObject(i).optString("score"));
                r.timestamp = FitUtils.parseDate(returnData.getJSONObject(i).optString("timestamp"));
                r.timezone = returnData.getJSONObject(i).optString("timezone");
                r.sourceName = returnData.getJSONObject(i).optString("sourceName");
                records.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * The readings use optInt, which yields 0 for a missing or non-numeric key, so only memberID
     * can throw NumberFormatException here.
     */
    public static ArrayList<BloodPressureEntry> parseBloodPressureRecords (JSONObject json) {
        JSONArray returnData;
        BloodPressureEntry record;
        ArrayList<BloodPressureEntry> records = new ArrayList<BloodPressureEntry>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                record = new BloodPressureEntry();
                record.setMemberId(Long.valueOf(returnData.getJSONObject(i).optString("memberID")));
                record.setDiastolic(returnData.getJSONObject(i).optInt("diastolic"));
                record.setSystolic(returnData.getJSONObject(i).optInt("systolic"));
                record.setPulse(returnData.getJSONObject(i).optInt("pulse"));
                record.setIrregularHeartbeat(returnData.getJSONObject(i).optInt("ihb"));
                // bpLevel is read as an index into IndicatorColor.values(), matching
                // toBloodPressureJson, which writes ordinal(). A missing value selects index 0,
                // and an index past the enum's size throws ArrayIndexOutOfBoundsException.
                record.setBpLevel(IndicatorColor.values()[returnData.getJSONObject(i).optInt("bpLevel")]);
                record.setTimestamp(FitUtils.parseDate(returnData.getJSONObject(i).optString("timestamp")));
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Splits devices into two groups. Scale100, Fit_Plus and BloodPressureMonitor entries are
     * added for every occurrence. Care, CareX and CareOne entries pass through keepLatestDevice,
     * which keeps one per memberId, and the survivors are appended after the loop, so they come
     * last in the result. Product lines matching none of these are dropped.
     */
    public static ArrayList<DeviceInfoEntry> parseDevices (JSONObject json) {
        JSONArray returnData;
        ArrayList<DeviceInfoEntry> devices = new ArrayList<DeviceInfoEntry>();
        devices.clear();
        
        // latest device per member
        ArrayList<DeviceInfoEntry> latestdevices = new ArrayList<DeviceInfoEntry>();
        DeviceInfoEntry d;
        try {
            returnData = json.getJSONArray("returnData");
            
            for(int i = 0; i < returnData.length(); i++) {
                d = new DeviceInfoEntry();
                d.memberId = Long.valueOf(returnData.getJSONObject(i).optString("memberID"));
                d.productLine = returnData.getJSONObject(i).optString("productLine");

                d.uuid = returnData.getJSONObject(i).optString("uuid");
                
                // Pads each colon-separated part that has one character with a leading zero and
                // rejoins the parts, then cuts off the trailing colon: "a:1b:3" becomes
                // "0a:1b:03". An empty address splits into one empty part, so nac is ":" and
                // macAddress ends up empty. The padded form is what keepLatestDevice's address
                // check sees.
                String mac = returnData.getJSONObject(i).optString("macAddress");
                String nac = "";
                String[] cac = mac.split(":");
                for( String p : cac) {
                nac += (p.length()==1?("0"+p):p) + ":";
                }
                if (nac.length()>0)
                    d.macAddress = nac.substring(0, nac.length()-1);
                else
                    d.macAddress ="";
                
                d.details = returnData.getJSONObject(i).optString("details");
                d.lastSyncTime = FitUtils.parseDate(returnData.getJSONObject(i).optString("lastSyncTime"));
                // Only the Care, CareX and CareOne branches leave this true; every other type
                // skips keepLatestDevice.
                boolean withCriteria = true;
                if ( d.productLine.equalsIgnoreCase("MelriDor_CARE") ) {
                    d.deviceType = DeviceType.Care;
                } else if ( d.productLine.equalsIgnoreCase("MelriDor_CAREX") ) {
                    d.deviceType = DeviceType.CareX;
                } else if ( d.productLine.equalsIgnoreCase("MelriDor_CAREONE") ) {
                    d.deviceType = DeviceType.CareOne;
                } else if ( d.productLine.equalsIgnoreCase("MelriDor_Fit") ) {
                    d.deviceType = DeviceType.Scale100;
                    withCriteria = false;
                } else if ( d.productLine.equalsIgnoreCase("MelriDor_FitPlus")) {
                    d.deviceType = DeviceType.Fit_Plus;
                    withCriteria = false;
                } else if ( d.productLine.equalsIgnoreCase("MelriDor_BloodPressureMonitor")) {
                    d.deviceType = DeviceType.BloodPressureMonitor;
                    withCriteria = false;
                } else {
                    // Unrecognised product lines are matched case-insensitively against none of
                    // the names above, become DeviceType.none and fail both checks below.
                    d.deviceType = DeviceType.none;
                    withCriteria = false;
                }

                if (withCriteria) {
                    latestdevices = keepLatestDevice(latestdevices, d);
                }

                // These three types are kept even when a member has several, with no sync-time
                // comparison.
                if ( d.deviceType == DeviceType.Scale100 || 
                        d.deviceType == DeviceType.Fit_Plus ||
                        d.deviceType == DeviceType.BloodPressureMonitor ) {
                    devices.add(d);
                }   
            }

            if (latestdevices.size() != 0) {
                for (DeviceInfoEntry dv : latestdevices) {
                    devices.add(dv);
                }
            }
            return devices;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException. It returns the scale and monitor entries collected
        // so far but none of the Care entries, because those are appended only after the loop
        // finishes.
        return devices;
    }

    /*
     * Keeps only the most recently synced device per member;
     * devices with an invalid Bluetooth address are not added.
     */
    private static ArrayList<DeviceInfoEntry> keepLatestDevice (ArrayList<DeviceInfoEntry> list, DeviceInfoEntry entry) {

        // Starts true, so an entry whose memberId is not yet in the list gets added.
        boolean isUnique = true;
        for (DeviceInfoEntry d : list) {
            if (entry.memberId == d.memberId) {
                // Equal or older sync times keep the existing entry. Both lastSyncTime values must
                // be non-null; parseDate returns null for unreadable text, and Date.after throws
                // NullPointerException on a null argument.
                if (entry.lastSyncTime.after(d.lastSyncTime)) {
                    // The break below ends the loop right after this remove, before the iterator's
                    // next step could throw ConcurrentModificationException.
                    list.remove(d);
                    isUnique = true;
                } else {
                    isUnique = false;
                }
                // Only the first entry with the same memberId is compared. Because entries are
                // only added when unique or after removing the match, the list holds at most one
                // entry per memberId.
                break;
            }
        }

        // If a newer entry's address fails the check below, the older entry was already removed,
        // so that member ends with no Care device in the list.
        if (isUnique) {
            // check whether the Bluetooth address is valid
            if (BluetoothAdapter.checkBluetoothAddress(entry.getMacAddress())) {
                list.add(entry);
            }
        }
        return list;
    }

    /**
     * date is kept both as raw text and as a Date parsed with the date-time pattern. If the text
     * does not fit that pattern, timeStamp is null while date still holds the text, and
     * toDailyStepsJson sends the raw text back.
     */
    public static ArrayList<StepsRecord> parseDailySteps (JSONObject json) {
        JSONArray returnData;
        ArrayList<StepsRecord> records = new ArrayList<StepsRecord>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                StepsRecord r = new StepsRecord();
                r.memberId = Long.valueOf(returnData.getJSONObject(i).optString("memberID"));
                r.date = returnData.getJSONObject(i).optString("date");
                r.timeStamp = FitUtils.parseDate(returnData.getJSONObject(i).optString("date"));
                r.steps = Integer.valueOf(returnData.getJSONObject(i).optString("steps"));
                records.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Returns one map per element holding only memberID and timestamp as strings; missing keys
     * become empty strings through optString, so nothing here throws NumberFormatException.
     */
    public static  ArrayList<HashMap<String, String>> parseRecordTimestampsA (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("timestamp", returnData.getJSONObject(i).optString("timestamp"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Same extraction as parseRecordTimestampsA: memberID and timestamp strings per element.
     */
    public static  ArrayList<HashMap<String, String>> parseRecordTimestampsB (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("timestamp", returnData.getJSONObject(i).optString("timestamp"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Same extraction as parseRecordTimestampsA: memberID and timestamp strings per element.
     */
    public static  ArrayList<HashMap<String, String>> parseRecordTimestampsC (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("timestamp", returnData.getJSONObject(i).optString("timestamp"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Same extraction as parseRecordTimestampsA: memberID and timestamp strings per element.
     */
    public static  ArrayList<HashMap<String, String>> parseRecordTimestampsD (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("timestamp", returnData.getJSONObject(i).optString("timestamp"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Pairs each element's memberID with its productLine text; no DeviceType mapping is applied
     * here, unlike parseDevices.
     */
    public static  ArrayList<HashMap<String, String>> parseProductLines (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("productLine", returnData.getJSONObject(i).optString("productLine"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Pairs each element's memberID with its date text, left unparsed.
     */
    public static  ArrayList<HashMap<String, String>> parseRecordDates (JSONObject json) {
        JSONArray returnData;
        ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("memberID", returnData.getJSONObject(i).optString("memberID"));
                map.put("date", returnData.getJSONObject(i).optString("date"));
                records.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Wraps one member's fields as {"inputData": {...}} with no memberID. Numbers go out as
     * AppConfig.oneDecimalFormat text and gender as the enum's String.valueOf text. childBirthday
     * and weightBeforePregnant are sent only for a pregnant member. On JSONException this returns
     * null, whereas the list builders return an object.
     */
    public static JSONObject toMemberJson (MemberProfile m) {
        JSONObject json = new JSONObject();
        JSONObject jsonArray = new JSONObject();
        try {
            json.put("name", m.name);
            json.put("birthday", FitUtils.formatDate(m.birthday));
            json.put("weight", AppConfig.oneDecimalFormat.format(m.weight));
            json.put("height", AppConfig.oneDecimalFormat.format(m.height));
            json.put("gender", String.valueOf(m.gender));
            if (m.pregnant) {
                json.put("isPregnant", "1");
                json.put("childBirthday", FitUtils.formatDate(m.childBirthday));
                json.put("weightBeforePregnant", AppConfig.oneDecimalFormat.format(m.weightBeforePregnant));
            } else
                json.put("isPregnant", "0");
            jsonArray.put("inputData", json);
        } catch (JSONException e) {
            jsonArray = null;
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Same member fields as toMemberJson plus memberID as text, one object per member inside an
     * "inputData" array. inputData is attached only after the loop, so a JSONException mid-loop
     * returns an empty object.
     */
    public static JSONObject toMemberListJson (ArrayList<MemberProfile> members) {
        JSONObject json = new JSONObject();
        JSONObject jString;
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i = 0; i < (int)members.size(); i++) {
                jString = new JSONObject();
                jString.put("memberID", String.valueOf(members.get(i).memberId));
                jString.put("name", members.get(i).name);
                jString.put("birthday", FitUtils.formatDate(members.get(i).birthday));
                jString.put("weight", AppConfig.oneDecimalFormat.format(members.get(i).weight));
                jString.put("height", AppConfig.oneDecimalFormat.format(members.get(i).height));
                jString.put("gender", String.valueOf(members.get(i).gender));
                if (members.get(i).pregnant) {
                    jString.put("isPregnant", "1");
                    jString.put("childBirthday", FitUtils.formatDate(members.get(i).childBirthday));
                    jString.put("weightBeforePregnant", AppConfig.oneDecimalFormat.format(members.get(i).weightBeforePregnant));
                } else
                    jString.put("isPregnant", "0");
                jsonArray.put(jString);
            }
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Produces {"inputData": {"memberID": [ids]}}, with the ids as JSON values rather than the
     * text the other member builders use.
     */
    public static JSONObject toMemberIdsJson (ArrayList<MemberProfile> members) {
        JSONObject json = new JSONObject();
        JSONObject jsonArray= new JSONObject();
        JSONArray jArray = new JSONArray();
        try {
            for(int i = 0; i < (int)members.size(); i++) {
                jArray.put(members.get(i).memberId);
            }
            json.put("memberID", jArray);
            jsonArray.put("inputData", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Builds the reverse of parseWeightRecords: same seven keys, weight as one-decimal text, and
     * inputSource and mood as the String.valueOf text of their enums. Text other than the names
     * mapToWeightRecord checks is read back as none or okay.
     */
    public static JSONObject toWeightRecordsJson (ArrayList<WeightRecord> records) {
        JSONObject json = new JSONObject();
        JSONObject jString;
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i = 0; i < (int)records.size(); i++) {
                jString = new JSONObject();
                jString.put("timestamp", FitUtils.formatDate(records.get(i).timestamp));
                jString.put("timezone", records.get(i).timezone);
                jString.put("memberID", String.valueOf(records.get(i).memberId));
                jString.put("weight", AppConfig.oneDecimalFormat.format(records.get(i).weight));
                jString.put("inputSource", String.valueOf(records.get(i).inputSource));
                jString.put("comment", records.get(i).comment);
                jString.put("mood", String.valueOf(records.get(i).mood));
                jsonArray.put(jString);
            }
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static JSONObject toActivityJson (ArrayList<ActivityEntry> records, Long memberId) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jString = new JSONObject();
        try {
            // auth_token must be numeric text. Otherwise Integer.valueOf throws
            // NumberFormatException, which the JSONException catch does not handle. The blood
            // pressure, device and steps bodies send the token as-is.
            jString.put("gid", Integer.valueOf(SyncFlow.auth_token));
            // memberID goes out as text here, while toSleepJson puts the Long value itself.
            jString.put("memberID", String.valueOf(memberId));
            String sourceName = null;
            JSONArray data = new JSONArray();
            for (ActivityEntry r : records) {
                // sourceName comes from the first record whose source is non-null. An empty list,
                // or one with no source at all, sends "MelriDor_CARE". Every record goes into one
                // group under the given memberId.
                if (sourceName == null)
                    sourceName = r.getSourceName();
                data.put(r.toSummaryJson());
            }
            jString.put("sourceName", (sourceName == null ? "MelriDor_CARE" : sourceName));
            jString.put("data", data);
            jsonArray.put(jString);
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same layout as toActivityJson: one group with gid, memberID, one sourceName and a data array
     * of toSummaryJson objects. Integer.valueOf on the token has the same numeric-text
     * requirement, and memberID is sent as a number rather than text.
     */
    public static JSONObject toSleepJson (ArrayList<SleepRecord> records, Long memberId) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jString = new JSONObject();
        try {
            jString.put("gid", Integer.valueOf(SyncFlow.auth_token));
            jString.put("memberID", memberId);
            String sourceName = null;
            JSONArray data = new JSONArray();
            for (SleepRecord r : records) {
                if (sourceName == null)
                    sourceName = r.getSourceName();
                data.put(r.toSummaryJson());
            }
            jString.put("sourceName", (sourceName == null ? "MelriDor_CARE" : sourceName));
            jString.put("data", data);
            jsonArray.put(jString);
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Groups consecutive records of the same member. Items accumulate in data until the next
     * record has a different memberId or the list ends, and then a group with gid, memberID and
     * that data is emitted. Records are taken in list order, so members A, A, B, A give three
     * groups: A with two items, B, then A again. An empty list yields an empty inputData array.
     */
    public static JSONObject toBloodPressureJson (ArrayList<BloodPressureEntry> records) {
        JSONObject json = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jString = new JSONObject();
        JSONArray data = new JSONArray();
        JSONObject item = new JSONObject();
        try {
            for (int idx=0, total=records.size(); idx < total; ++idx) {
                BloodPressureEntry e = records.get(idx);
                long memberId = e.getMemberId();

                item = new JSONObject();
                item.put("timestamp", FitUtils.formatDate(e.getTimestamp()));
                item.put("diastolic", e.getDiastolic());
                item.put("systolic", e.getSystolic());
                item.put("pulse", e.getPulse());
                item.put("ihb", e.getIrregularHeartbeat());
                item.put("bpLevel", e.getBpLevel().ordinal());
                data.put(item);

                // one group per consecutive run of the same member
                if (idx==total-1) {
                    jString = new JSONObject();
                    jString.put("gid", SyncFlow.auth_token);
                    // The cast keeps only the low 32 bits, so an id above 2,147,483,647 wraps to a
                    // negative number.
                    jString.put("memberID", (int)memberId);
                    jString.put("data", data);
                    jsonArray.put(jString);
                } else if (records.get(idx+1).getMemberId() != memberId) {
                    jString = new JSONObject();
                    jString.put("gid", SyncFlow.auth_token);
                    jString.put("memberID", (int)memberId);
                    jString.put("data", data);
                    jsonArray.put(jString);
                    // A fresh array starts the next member's run. The last record needs no reset
                    // because the loop ends there.
                    data = new JSONArray();
                }
            }
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One object per device. details must be JSON object text: new JSONObject(details) throws
     * JSONException for anything else, including an empty string. That ends the loop before
     * inputData is set, so the result is an empty object. A null uuid is sent as "". lastSyncTime
     * uses a fixed pattern in the default time zone instead of AppConfig.dateTimeFormat.
     */
    public static JSONObject toDevicesJson (ArrayList<DeviceInfoEntry> devices) {
        JSONObject json = new JSONObject();
        JSONObject jString;
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i = 0; i < (int)devices.size(); i++) {
                jString = new JSONObject();
                jString.put("gid", SyncFlow.auth_token);
                jString.put("memberID", String.valueOf(devices.get(i).memberId));
                jString.put("productLine", devices.get(i).productLine);
                if (devices.get(i).uuid != null)
                    jString.put("uuid", devices.get(i).uuid);
                else
                    jString.put("uuid", "");
                jString.put("macAddress", devices.get(i).macAddress);
                jString.put("details", new JSONObject(devices.get(i).details));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                jString.put("lastSyncTime", simpleDateFormat.format(devices.get(i).lastSyncTime));
                jsonArray.put(jString);
            }
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * One object per record, with gid as the raw token, memberID and steps as text, and date
     * passed through exactly as stored.
     */
    public static JSONObject toDailyStepsJson (ArrayList<StepsRecord> records) {
        JSONObject json = new JSONObject();
        JSONObject jString;
        JSONArray jsonArray = new JSONArray();
        try {
            for(int i = 0; i < (int)records.size(); i++) {
                jString = new JSONObject();
                jString.put("gid", SyncFlow.auth_token);
                jString.put("memberID", String.valueOf(records.get(i).memberId));
                jString.put("date", records.get(i).date);
                jString.put("steps", String.valueOf(records.get(i).steps));
                jsonArray.put(jString);
            }
            json.put("inputData", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Turns a string map into a WeightRecord. Unknown or missing inputSource becomes none and
     * unknown mood becomes okay. memberID must be present integer text, since Integer.valueOf
     * throws on null or "". When isModify is present it must name an EditAction constant exactly,
     * or valueOf throws IllegalArgumentException.
     */
    public static WeightRecord mapToWeightRecord (HashMap<String, String> map) {
        WeightRecord record = new WeightRecord();
        String s;

        record.comment = map.get("comment");

        s = map.get("inputSource");
        if (s!=null && s.equals("manual"))
            record.inputSource = MeasureSource.manual;
        else if (s!=null && s.equals("scale100"))
            record.inputSource = MeasureSource.scale100;
        else
            record.inputSource = MeasureSource.none;

        if (map.containsKey("WeightRecordId"))
            record.entryId = Integer.valueOf(map.get("WeightRecordId"));
        if (map.containsKey("isModify"))
            record.modifyState = EditAction.valueOf(map.get("isModify"));

        record.memberId = Integer.valueOf(map.get("memberID"));

        s = map.get("mood");
        if (s!=null && s.equals("bad"))
            record.mood = MoodLevel.bad;
        else if (s!=null && s.equals("notsogood"))
            record.mood = MoodLevel.notsogood;
        else if (s!=null && s.equals("okay"))
            record.mood = MoodLevel.okay;
        else if (s!=null && s.equals("great"))
            record.mood = MoodLevel.great;
        else if (s!=null && s.equals("awesome"))
            record.mood = MoodLevel.awesome;
        else
            record.mood = MoodLevel.okay;

        // An unreadable or missing timestamp leaves timestamp null.
        record.timestamp = FitUtils.parseDate(map.get("timestamp"));
        record.timezone = map.get("timezone");
        if (!map.get("weight").equals(null) && map.get("weight") != null) {
            if (map.get("weight") == "" || map.get("weight") == "null")
                record.weight = 0;
            else {
                // Non-numeric weight text is printed and read as 0, so one bad value does not stop
                // the record.
                try {
                    record.weight = Float.valueOf(map.get("weight"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    record.weight = 0;
                }
            }
        } else {
            record.weight = 0;
        }
        return record;
    }

    /**
     * Decodes a 14-byte packet that starts with the characters 'd' and 'w' and whose byte 3 is 1
     * to 4; any other packet returns null. Bytes 4 and 5 form a little-endian record number, bytes
     * 6 to 9 a little-endian seconds count, and bytes 10 to 13 are ASCII digits with one implied
     * decimal place. Byte 2 is not read.
     */
    public static com.melridor.fit.ui.data.WeightRecord parseWeightPacket(byte[] numbers) {
        com.melridor.fit.ui.data.WeightRecord record = null;
        try {
            if (numbers.length == 14) {
                if (numbers[0] == 'd' && numbers[1] == 'w') {
                    if (numbers[3] >= 1 && numbers[3] <= 4) {
                        record = new com.melridor.fit.ui.data.WeightRecord();
                        record.id = (int) numbers[3];
                        // Little-endian: low byte first, so bytes 0x10 and 0x02 give 0x0210 = 528.
                        // The 0xFF mask stops a negative byte from sign-extending.
                        record.recordNo = (numbers[4] & 0xFF) |
                                ((numbers[5] & 0xFF) << 8);
                        // Record number 0 means no stored measurement, so no record is returned.
                        if (record.recordNo == 0)
                            return null;
                        long ts = (numbers[6]&0x0FF) |
                                ((numbers[7]&0x0FF)<<8) |
                                ((numbers[8]&0x0FF)<<16) |
                                ((numbers[9]&0x0FF)<<24);
                        // Appending "000" to the decimal text multiplies the seconds by 1000 to
                        // get the milliseconds Date expects: 1,000 s becomes 1,000,000 ms.
                        record.date = new java.util.Date(Long.valueOf(String.valueOf(ts)+"000"));
                        String w = new String(Arrays.copyOfRange(numbers, 10, 14));
                        // Inserts a point before the last digit, so "0725" becomes "072.5" and
                        // parses to 72.5. If the digits are not numeric, the NumberFormatException
                        // is printed and the record is returned with id, number and date set but
                        // weight at its default.
                        w = new StringBuffer(w).insert((int)(w.length()-1), ".").toString();
                        record.weight = Float.valueOf(w);
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return record;
    }

    /**
     * Reads a 10-byte packet into a BodyRecord; any other length returns null. Byte 3 becomes
     * userNo, and byte 4 becomes value as a signed number, so bytes from 0x80 up read negative.
     * Bytes 6 to 9 are copied raw into height, and the low four bits of byte 5 give privacy, unit
     * and sex; its higher bits are ignored.
     */
    public static BodyRecord parseBloodPressurePacket(byte[] numbers) {
        BodyRecord record = null;
        if (numbers.length == 10) {
            record = new BodyRecord();
            record.userNo = (int) numbers[3];
            record.height = Arrays.copyOfRange(numbers, 6, 10);
            record.value = Integer.valueOf(numbers[4]);
            int u = numbers[5] & 0xFF;

            // lowest four bits of byte 5, most significant first
            int n[] = new int[4];
            int m = u;

            // Peels bits off the low end and stores them from the right, so 0x0D (binary 1101)
            // fills n as [1,1,0,1].
            for (int i=n.length-1; i>=0; --i, m/=2)
                n[i] = m%2;

            record.privacy = n[0];
            record.unit = n[1];
            // The two low bits are joined as decimal text, so sex is 0, 1, 10 or 11 rather than 0
            // to 3: bits 0 and 1 give "01", which is 1.
            record.sex = Integer.valueOf(String.valueOf(n[2])+String.valueOf(n[3]));
        }
        return record;
    }

    /**
     * Formats a value stored in metric units according to SyncFlow.unitSystem. Metric shows one
     * decimal plus the unit string. Imperial height converts centimetres to rounded total inches,
     * then splits feet and inches: 170 cm is 66.93 in, which rounds to 67 and prints as 5 ft 7 in.
     * Imperial weight takes the whole pounds from convertUnit: 70 kg shows 154.
     */
    public static String formatMeasure(float v, BodyMetric metric, Context context) {
        String str = String.valueOf(AppConfig.oneDecimalFormat.format(v));
        if (metric == BodyMetric.Height) {
            if (SyncFlow.unitSystem == UnitSystem.Metric) {
                str = str + " " + context.getString(R.string.string_unit_metric_height);
            } else {
                int v2 = Math.round(convertUnit(v, BodyMetric.Height,
                        UnitSystem.Imperial));
                // Integer division and remainder by 12 split total inches into feet and leftover
                // inches.
                int ft = (int) (v2/12);
                int in = (int) (v2%12);
                str = String.valueOf(ft)+context.getString(R.string.string_unit_imperial_height_ft)+String.valueOf(in)+" "+context.getString(R.string.string_unit_imperial_height_in);
            }
        } else {
            if (SyncFlow.unitSystem == UnitSystem.Metric) {
                str = str + " " + context.getString(R.string.string_unit_metric_weight);
            } else {
                int v2 = (int)convertUnit(v, BodyMetric.Weight,
                        UnitSystem.Imperial);
                str = String.valueOf(v2) + " " + context.getString(R.string.string_unit_imperial_weight);
            }
        }
        return str;
    }

    /**
     * Chooses wording from delta's sign. For status none, an add or subtract label comes before
     * the formatted absolute amount. For already, the amount comes first, followed by the
     * already-add or already-subtract label. Any other status shows only the amount. A zero delta
     * drops the label but keeps the separating space.
     */
    public static String formatGoalText (Context context, GoalStatus status, float delta) {
        String goal;
        if (status == GoalStatus.none) {
            goal = (delta > 0 ? context.getString(R.string.string_goal_add) : (delta < 0 ? context.getString(R.string.string_goal_sub) : ""))
                    + " " + FitUtils.formatMeasure(Math.abs(delta), BodyMetric.Weight, context);
        } else {
            if (status == GoalStatus.already) {
                String goalStatus = (delta > 0 ? context.getString(R.string.string_goal_already_add) : (delta < 0 ? context.getString(R.string.string_goal_already_sub) : ""));
                goal = FitUtils.formatMeasure(Math.abs(delta), BodyMetric.Weight, context) + " " + goalStatus;
            } else {
                goal = FitUtils.formatMeasure(Math.abs(delta), BodyMetric.Weight, context);
            }
        }
        return goal;
    }

    /**
     * Recolours a NumberPicker through its private mSelectorWheelPaint field and its embedded
     * EditText, then redraws. It returns true after the first EditText child is updated, and false
     * when no child is an EditText or every lookup fails with a logged warning. getDeclaredField
     * searches only picker's exact runtime class, so a subclass instance does not find the field.
     */
    @SuppressLint("NewApi")
    public static boolean setPickerTextColor (NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    picker.invalidate();
                    return true;
                } catch(NoSuchFieldException e){
                    Log.w("setMyNumberPickerTextColor", e);
                } catch(IllegalAccessException e){
                    Log.w("setMyNumberPickerTextColor", e);
                } catch(IllegalArgumentException e){
                    Log.w("setMyNumberPickerTextColor", e);
                }
            }
        }
        return false;
    }

    public static void logMessage(Context context, String msg) {
        // intentionally does nothing
    }

    /**
     * Writes two upper-case hex characters per byte, high nibble first. Masking with 0xFF turns -1
     * into 255, giving "FF". An empty array gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Spreads the remaining weight change from g.startWeight to g.targetWeight over the weeks left
     * until g.endDate and returns the change per week, negative for a loss.
     */
    public static float calculateWeeklyTarget (GoalRecord g) {
        int dayBetween = daysBetween(new Date(), g.endDate);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTime(new Date());
        calEnd.setTime(g.endDate);
        int weekStart = calStart.get(Calendar.WEEK_OF_YEAR);
        int weekEnd = calEnd.get(Calendar.WEEK_OF_YEAR);
        long d;
        if (calEnd.after(calStart) && calEnd.get(Calendar.YEAR) > calStart.get(Calendar.YEAR)) {
            // d is the millisecond gap from now to endDate divided by one day and truncated, so
            // 13.5 days gives 13. When endDate has passed, d is negative: -3 makes w 0 and then 1,
            // while -10 makes w -1.
            d = (calEnd.getTimeInMillis() - calStart.getTimeInMillis()) / (24*60*60*1000);
        } else {
            d = (calEnd.getTimeInMillis() - calStart.getTimeInMillis()) / (24*60*60*1000);
        }
        // Whole weeks to go, plus one for any days still left, with a minimum of 1. For 14 days w
        // is 2, so going from 80 to 74 gives -3 per week and a target of 77 this week. For 3 days
        // w is 1.
        int w = (int) (d/7);
        if (w==0) {
            w = 1;
        } else if (((int)(d%7))>0) {
            w = w+1;
        }
        // Writes this week's target into the dashboard's goal record as a side effect, so
        // DashboardActivity.selectedMember must be non-null.
        DashboardActivity.selectedMember.weightGoal.targetWeightThisWeek = g.startWeight+(g.targetWeight-g.startWeight)/w;
        return (g.targetWeight-g.startWeight)/w;
    }

    /**
     * Starts from the year difference minus one, then adds one back when today's month and day,
     * joined as text and read as a number, are at or past the birthday's. The comparison depends
     * on twoDigitFormat giving fixed-width fields. The Date getters read both dates in the default
     * time zone.
     */
    public static int calculateAge (Date birthday) {
        Date today = new Date();
        int age = today.getYear()-1-(birthday.getYear());
        String day = AppConfig.twoDigitFormat.format(today.getMonth()+1) +
                AppConfig.twoDigitFormat.format(today.getDate());
        String dayBirthday = AppConfig.twoDigitFormat.format(birthday.getMonth()+1) +
                AppConfig.twoDigitFormat.format(birthday.getDate());
        if (Integer.valueOf(day) >= Integer.valueOf(dayBirthday))
            age += 1;
        return age;
    }

    /**
     * Grades the two readings separately, diastolic at 80, 85 and 90 and systolic at 120, 130 and
     * 140, and returns the grade with the higher ordinal. For example, diastolic 82 grades yellow
     * and systolic 135 grades orange, and the result is whichever of those two is declared later
     * in IndicatorColor.
     */
    public static IndicatorColor getBloodPressureLevel(int diastolic, int systolic) {
        IndicatorColor dia = IndicatorColor.none;
        IndicatorColor sys = IndicatorColor.none;
        IndicatorColor result = IndicatorColor.none;
        if (diastolic>=90) dia = IndicatorColor.red;
        else if (diastolic>=85) dia = IndicatorColor.orange;
        else if (diastolic>=80) dia = IndicatorColor.yellow;
        else dia = IndicatorColor.green;
        if (systolic>=140) sys = IndicatorColor.red;
        else if (systolic>=130) sys = IndicatorColor.orange;
        else if (systolic>=120) sys = IndicatorColor.yellow;
        else sys = IndicatorColor.green;
        result = dia.ordinal()>=sys.ordinal() ? dia : sys;
        return result;
    }
    
    /**
     * Same mapping as mapToWeightRecord, into DbWeightRecord fields. Empty text or the literal
     * "null" becomes a weight of 0, but other non-numeric weight text throws NumberFormatException
     * to the caller instead of becoming 0.
     */
    public static DbWeightRecord mapToWeightRecordDb (HashMap<String, String> map) {
        DbWeightRecord record = new DbWeightRecord();
        String s;

        record.comment = map.get("comment");

        s = map.get("inputSource");
        if (s!=null && s.equals("manual"))
            record.inputSource = MeasureSource.manual;
        else if (s!=null && s.equals("scale100"))
            record.inputSource = MeasureSource.scale100;
        else
            record.inputSource = MeasureSource.none;

        if (map.containsKey("WeightRecordId"))
            record.WeightRecordId = Integer.valueOf(map.get("WeightRecordId"));
        if (map.containsKey("isModify"))
            record.isModify = EditAction.valueOf(map.get("isModify"));

        record.memberID = Integer.valueOf(map.get("memberID"));

        s = map.get("mood");
        if      (s != null && s.equals("bad"))       record.mood = MoodLevel.bad;
        else if (s != null && s.equals("notsogood")) record.mood = MoodLevel.notsogood;
        else if (s != null && s.equals("okay"))      record.mood = MoodLevel.okay;
        else if (s != null && s.equals("great"))     record.mood = MoodLevel.great;
        else if (s != null && s.equals("awesome"))   record.mood = MoodLevel.awesome;
        else                                         record.mood = MoodLevel.okay;

        record.timestamp = FitUtils.parseDate(map.get("timestamp"));
        record.timezone = map.get("timezone");

        if (!map.get("weight").equals(null) && map.get("weight") != null) {
            if (map.get("weight").equals("") || map.get("weight").equals("null"))
                record.weight = 0;
            else
                record.weight = Float.valueOf(map.get("weight"));
        } else {
            record.weight = 0;
        }
        return record;
    }

    /**
     * ActivityRecordId is required here: Integer.valueOf on a missing key throws
     * NumberFormatException. isModify stays optional. distance, calories and steps must be
     * whole-number text.
     */
    public static DbActivityRecord mapToActivityRecordDb (HashMap<String, String> map) {
        DbActivityRecord record = new DbActivityRecord();
        record.ActivityRecordId = Integer.valueOf(map.get("ActivityRecordId"));
        if (map.containsKey("isModify"))
            record.isModify = EditAction.valueOf(map.get("isModify"));
        record.memberID = Long.valueOf(map.get("memberID"));
        record.distance = Long.valueOf(map.get("distance"));
        record.calories = Long.valueOf(map.get("calories"));
        record.steps = Long.valueOf(map.get("steps"));
        record.timestamp = FitUtils.parseDate(map.get("timestamp"));
        record.timezone = map.get("timezone");
        return record;
    }

    /**
     * Same rules as mapToActivityRecordDb: SleepRecordId, memberID and score must all be present
     * integer text.
     */
    public static DbSleepRecord mapToSleepRecordDb (HashMap<String, String> map) {
        DbSleepRecord record = new DbSleepRecord();
        record.SleepRecordId = Integer.valueOf(map.get("SleepRecordId"));
        if (map.containsKey("isModify"))
            record.isModify = EditAction.valueOf(map.get("isModify"));
        record.memberID = Long.valueOf(map.get("memberID"));
        record.score = Integer.valueOf(map.get("score"));
        record.timestamp = FitUtils.parseDate(map.get("timestamp"));
        record.timezone = map.get("timezone");
        return record;
    }

    /**
     * Same fields as parseActivityRecords, stored into DbActivityRecord; sourceName is not read
     * and ActivityRecordId is left unset.
     */
    public static ArrayList<DbActivityRecord> parseActivityRecordsDb (JSONObject json) {
        JSONArray returnData;
        DbActivityRecord record;
        ArrayList<DbActivityRecord> records = new ArrayList<DbActivityRecord>();
        records.clear();
        try {
            returnData = json.getJSONArray("returnData");
            for(int i = 0; i < returnData.length(); i++) {
                record = new DbActivityRecord();
                record.memberID = Long.valueOf(returnData.getJSONObject(i).optString("memberID"));
                record.distance = Long.valueOf(returnData.getJSONObject(i).optString("distance"));
                record.calories = Long.valueOf(returnData.getJSONObject(i).optString("calories"));
                record.steps = Long.valueOf(returnData.getJSONObject(i).optString("steps"));
                record.timestamp = FitUtils.parseDate(returnData.getJSONObject(i).optString("timestamp"));
                record.timezone = returnData.getJSONObject(i).optString("timezone");
                records.add(record);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    public static boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Formats the offset of the default time zone at date with the "Z" pattern, then inserts a
     * colon after the sign and hours. +0800 becomes +08:00, and -0530 becomes -05:30.
     */
    public static String formatTimezoneOffset (Date date) {
        final String OLD_FORMAT = "Z"; // +0800
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT, Locale.getDefault());
        String time = sdf.format(date);
        return time.substring(0,3)+":"+time.substring(3,time.length());
    }

    /**
     * Labels date by its day distance from now using daysBetween(date, now). A distance of 0, 1 or
     * 2 gives the today, yesterday or day-before label followed by the time. Any other count,
     * including a negative one for a future date or 3 and more, shows AppConfig.isoDateFormat
     * alone.
     */
    public static String formatRelativeDate (Context context, Date date) {
        String result;
        int d = FitUtils.daysBetween(date, new Date());
        if (d == 0) {
            result = context.getString(R.string.string_dashboard_date_item_today) + " " + AppConfig.timeFormat.format(date);
        } else if (d == 1) {
            result = context.getString(R.string.string_dashboard_date_item_yesterday) + " " + AppConfig.timeFormat.format(date);
        } else if (d == 2) {
            result = context.getString(R.string.string_dashboard_date_item_before_yesterday) + " " + AppConfig.timeFormat.format(date);
        } else {
            result = AppConfig.isoDateFormat.format(date);
        }
        return result;
    }
}
