// Stand-in for Umeng analytics' MobclickAgent (analytics SDK, not rebuilt): events are not sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void a(Context context, String eventId) {
    }
}
