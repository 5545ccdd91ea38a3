// Stand-in for the Facebook SDK's LoginManager (sign-in service, not rebuilt). A login is answered as by a user who
// cancels, unless a caller has handed in a result with setNextResult: that token then becomes the current one and
// goes to the registered callback. From an Activity, as the SDK does, the login screen (FacebookActivity) is started
// for a result, which comes back through the activity's onActivityResult and CallbackManager; from a Fragment the
// answer comes at once.
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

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
        AccessToken token = nextResult;
        nextResult = null;
        Intent intent = new Intent(activity, FacebookActivity.class);
        if (token != null) {
            intent.putExtra(FacebookActivity.EXTRA_TOKEN, token.getToken()).putExtra(FacebookActivity.EXTRA_USER_ID,
                    token.getUserId()).putExtra(FacebookActivity.EXTRA_PERMISSIONS,
                    token.getPermissions().toArray(new String[0])).putExtra(FacebookActivity.EXTRA_EXPIRES,
                    token.getExpires() != null ? token.getExpires().getTime() : 0L);
        }
        activity.startActivityForResult(intent, FacebookActivity.REQUEST_CODE);
    }

    /** The login screen's result, handed on by CallbackManager.onActivityResult. */
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(FacebookActivity.EXTRA_TOKEN)) {
            nextResult = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                    data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                    Arrays.asList(data.getStringArrayExtra(FacebookActivity.EXTRA_PERMISSIONS)),
                    new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0L)));
        }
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
