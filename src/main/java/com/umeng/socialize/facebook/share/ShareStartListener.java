/*
 * Click handler that buildPlatform attaches to the Facebook entry. It ignores the given context
 * and starts a share through platform.share with the platform's own CustomPlatform, the clicked
 * entity and the listener.
 */
package com.umeng.socialize.facebook.share;

import android.content.Context;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.PlatformClickListener;
import com.umeng.socialize.controller.listener.ShareListener;

class ShareStartListener implements PlatformClickListener {


    final FacebookPlatform platform;

    ShareStartListener(FacebookPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void share(Context sContext, SocializeEntity content,
                      ShareListener listener) {
        platform.share(platform.mCustomPlatform, content, listener);
    }
}
