// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). A login is answered at once, as by
// a user who cancels, unless a caller has handed in a result with setNextResult: that token then becomes the
// current one and goes to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private static AccessToken nextResult;

    private FacebookCallback<LoginResult> callback;
    private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
    private LoginBehavior loginBehavior = LoginBehavior.SSO_WITH_FALLBACK;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The token the next login answers with (one login only); null answers as a cancel. */
    public static void setNextResult(AccessToken token) {
        nextResult = token;
    }

    public LoginManager setDefaultAudience(DefaultAudience defaultAudience) {
        this.defaultAudience = defaultAudience;
        return this;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answer();
    }

    private void answer() {
        AccessToken token = nextResult;
        nextResult = null;
        if (token != null) {
            AccessToken.setCurrentAccessToken(token);
            if (callback != null) {
                callback.onSuccess(new LoginResult(token));
            }
        } else if (callback != null) {
            callback.onCancel();
        }
    }
}
