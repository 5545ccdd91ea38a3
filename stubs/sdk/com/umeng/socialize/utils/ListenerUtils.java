// Stand-in for Umeng socialize's ListenerUtils: listeners that ignore what they are told, for callers that gave
// none.
package com.umeng.socialize.utils;

import android.os.Bundle;

import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.AuthListener;
import com.umeng.socialize.controller.listener.ShareListener;
import com.umeng.socialize.exception.SocializeException;

public class ListenerUtils {
    public static ShareListener createShareListener() {
        return new ShareListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(ShareMedia platform, int status, SocializeEntity entity) {
            }
        };
    }

    public static AuthListener createAuthListener() {
        return new AuthListener() {
            @Override
            public void onStart(ShareMedia platform) {
            }

            @Override
            public void onComplete(Bundle values, ShareMedia platform) {
            }

            @Override
            public void onError(SocializeException error, ShareMedia platform) {
            }

            @Override
            public void onCancel(ShareMedia platform) {
            }
        };
    }
}
