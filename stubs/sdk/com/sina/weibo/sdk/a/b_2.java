// Stand-in for the Weibo SDK's Oauth2AccessToken under its obfuscated name: a(Bundle) reads a sign-in answer (uid,
// access_token, expires_in in seconds), a() tells whether it is still valid, b() is the uid, c() the token.
package com.sina.weibo.sdk.a;

import android.os.Bundle;
import android.text.TextUtils;

public class b_2 {
    private final String uid;
    private final String token;
    private final long expiresAt;

    private b_2(String uid, String token, long expiresAt) {
        this.uid = uid;
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static b_2 a(Bundle values) {
        long expiresIn;
        try {
            expiresIn = Long.parseLong(values.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            expiresIn = 0;
        }
        return new b_2(values.getString("uid", ""), values.getString("access_token", ""),
                expiresIn > 0 ? System.currentTimeMillis() + expiresIn * 1000 : 0);
    }

    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresAt;
    }

    public String b() {
        return uid;
    }

    public String c() {
        return token;
    }
}
