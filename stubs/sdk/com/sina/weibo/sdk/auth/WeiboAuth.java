// Stand-in for the Weibo SDK's WeiboAuth (sign-in service, not rebuilt): authorize answers at once as a user who
// cancels; no login or token is made up. The listener is the SDK's WeiboAuthListener under its obfuscated name.
package com.sina.weibo.sdk.auth;

import android.content.Context;

import com.sina.weibo.sdk.a.c_2;

public class WeiboAuth {
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void authorize(c_2 listener) {
        listener.onCancel();
    }
}
