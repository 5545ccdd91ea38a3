/*
 * Holds app-wide settings keys, mutable status flags and shared date and number formatters as
 * public statics that any class may read or change. Flags start false, retryCount starts at 0 and
 * lastSyncTime starts at -1.
 */
package com.melridor.fit.constant;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AppConfig {
    public static String newFeatureVersionKey = "ShowNewFeatureVersion";
    public static String firstTimeLoginKey = "isFirstTimeLogin";

    public static boolean bleConnected = false;
    public static boolean syncing = false;
    public static boolean scanning = false;
    public static boolean debugMode = false;
    public static int retryCount = 0;

    public static long lastSyncTime = -1L;

    /**
     * Date and time format
     */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());                      // 時:分
    /**
     * The date formats capture the default locale once at class load, so a later locale change
     * does not affect them.
     */
    public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());                  // 年/月/日
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());            // 年月日
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd", Locale.getDefault());                 // 月/日
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());    // 日期加上時間
    public static SimpleDateFormat fileTimestampFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());     // ISO 8601 date format
    /**
     * hh yields hours 01 to 12 and the pattern has no AM/PM field, so 01:05 and 13:05 both print
     * as 01:05:00.
     */
    public static SimpleDateFormat dateTime12hFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());  // 日期加上時間，12小時制

    /**
     * Number format
     */
    public static DecimalFormat oneDecimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * The number formats use US symbols, so the decimal separator is always a dot; here 5.0 prints
     * as 005.0.
     */
    public static DecimalFormat weightFormat = new DecimalFormat("000.0", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Pads to two digits, so 7 becomes 07 while 123 stays 123.
     */
    public static DecimalFormat twoDigitFormat = new DecimalFormat("00", DecimalFormatSymbols.getInstance(Locale.US));
    public static DecimalFormat fourDigitFormat = new DecimalFormat("0000", DecimalFormatSymbols.getInstance(Locale.US));
}
