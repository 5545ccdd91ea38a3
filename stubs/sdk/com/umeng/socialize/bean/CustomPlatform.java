// Stand-in for Umeng socialize's CustomPlatform: a platform entry of the share panel.
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.PlatformClickListener;

public class CustomPlatform {
    public final String mName;
    public final int mIcon;
    public int mGrayIcon;
    public PlatformClickListener mClickListener;

    public CustomPlatform(String name, int icon) {
        mName = name;
        mIcon = icon;
    }
}
