// Stand-in for Umeng socialize's ToastUtils: a short toast.
package com.umeng.socialize.facebook.share.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
