// Stand-in for Umeng socialize's SsoHandler (sharing SDK, not rebuilt): the base of a platform's login and share
// handler, holding what the current share carries.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.CustomPlatform;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.AuthListener;
import com.umeng.socialize.controller.listener.ShareListener;
import com.umeng.socialize.media.UMediaObject;

public abstract class SsoHandler {
    public Context mContext;
    public CustomPlatform mCustomPlatform;
    public String mTargetUrl;
    public String mShareText;
    public String mTitle;
    public boolean mIsSharing;
    public UMediaObject mShareMedia;

    public SsoHandler(Activity activity) {
        mContext = activity;
    }

    public abstract int getRequestCode();

    public abstract CustomPlatform buildPlatform();

    public abstract void initSdk();

    public abstract void setTargetUrl(String url);

    protected abstract void share(CustomPlatform platform, SocializeEntity entity, ShareListener listener);

    public abstract boolean isClientInstalled();

    public abstract void login(Activity activity, AuthListener listener);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract boolean startShareTask();

    /** The platform entry, built on first use. */
    public CustomPlatform getCustomPlatform() {
        if (mCustomPlatform == null) {
            mCustomPlatform = buildPlatform();
        }
        return mCustomPlatform;
    }
}
