// Stand-in for the Facebook SDK's AccessToken (sign-in SDK, not rebuilt). No token is ever made up here: the
// current token is null until a caller hands one in (LoginManager.setNextResult), and changes of the current
// token reach the AccessTokenTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        current = token;
        if (old != token) {
            for (AccessTokenTracker tracker : new ArrayList<AccessTokenTracker>(AccessTokenTracker.tracking)) {
                tracker.onCurrentAccessTokenChanged(old, token);
            }
        }
    }

    /**
     * There is no server to refresh from: the token current at the call is announced again, as a refreshed copy, once
     * the main thread is free, when it is still the current one.
     */
    public static void refreshCurrentAccessTokenAsync() {
        final AccessToken asked = current;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = current;
                if (token != null && token == asked) {
                    setCurrentAccessToken(new AccessToken(token.token, token.userId, token.permissions, token.expires));
                }
            }
        });
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
