// Stand-in for Umeng analytics' MobclickAgent under its obfuscated name (analytics SDK, not rebuilt): events are
// not sent anywhere.
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class b_2 {
    public static void a(Context context, String eventId) {
    }

    public static void a(Context context, String eventId, Map<String, String> attributes) {
    }

    public static void a(Context context, String eventId, long duration) {
    }
}
