// Stand-in for Umeng socialize's ResContainer: finds the app's resource id by type and name (0 when absent).
package com.umeng.socialize.common;

import android.content.Context;

public class ResContainer {
    public static int getResourceId(Context context, ResType type, String name) {
        return context.getResources().getIdentifier(name, type.type, context.getPackageName());
    }
}
