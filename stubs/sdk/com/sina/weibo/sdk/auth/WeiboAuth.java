// Stand-in for the Weibo SDK's WeiboAuth (sign-in service, not rebuilt): authorize answers at once as a user who
// cancels, unless a caller has handed in the answer with setNextResult (the bundle Weibo answers with: uid,
// access_token, expires_in); no login or token is made up. The listener is the SDK's WeiboAuthListener under its
// obfuscated name.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.a.c_2;

public class WeiboAuth {
    private static Bundle nextResult;

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    /** The answer the next authorize gives (one only); null answers as a cancel. */
    public static void setNextResult(Bundle values) {
        nextResult = values;
    }

    public void authorize(c_2 listener) {
        Bundle values = nextResult;
        nextResult = null;
        if (values != null) {
            listener.a(values);
        } else {
            listener.onCancel();
        }
    }
}
