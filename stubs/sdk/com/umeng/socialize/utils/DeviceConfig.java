// Stand-in for Umeng socialize's DeviceConfig: whether an app package is installed.
package com.umeng.socialize.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DeviceConfig {
    public static boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
