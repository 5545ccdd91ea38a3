// Stand-in for Umeng socialize's PlatformClickListener: a tap on a platform of the share panel.
package com.umeng.socialize.controller.listener;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;

public interface PlatformClickListener {
    void share(Context context, SocializeEntity entity, ShareListener listener);
}
