/*
 * Forwards Facebook login outcomes to the auth listener that FacebookPlatform.login stored in
 * mShareListener. Success passes the bundle from buildLoginBundle, error wraps Facebook's message
 * in a SocializeException, and cancel calls onCancel. Each call is tagged FACEBOOK.
 */
package com.umeng.socialize.facebook.share;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.umeng.socialize.bean.ShareMedia;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.Log;

class LoginCallback implements FacebookCallback<LoginResult> {

    final FacebookPlatform platform;

    LoginCallback(FacebookPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        handleLoginResult(loginResult);
    }

    public void handleLoginResult(LoginResult loginResult) {
        Bundle bundle = platform.buildLoginBundle(loginResult);
        // The bundle carries uid, access_token and expires_in only when the result holds a token.
        platform.mShareListener.onComplete(bundle, ShareMedia.FACEBOOK);
    }

    @Override
    public void onError(FacebookException e) {
        Log.debug("", "授权FB出错，错误信息 : " + e.getMessage());
        platform.mShareListener.onError(new SocializeException(e.getMessage()), ShareMedia.FACEBOOK);
    }

    @Override
    public void onCancel() {
        Log.debug("", "### 取消FB授权");
        platform.mShareListener.onCancel(ShareMedia.FACEBOOK);
    }
}
