// Stand-in for Umeng socialize's Log: writes to the Android log.
package com.umeng.socialize.utils;

public class Log {
    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void warn(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
