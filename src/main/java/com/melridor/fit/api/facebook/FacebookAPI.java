/*
 * Runs a Facebook login that asks for read permissions from an Activity and reports the outcome as
 * broadcasts limited to the app's own package. login stores the activity, initializes the SDK,
 * creates a new callback manager, drops any old token tracker, logs out and then starts the
 * read-permission login. The host activity must pass its result to onActivityResult, which needs
 * login to have run first and which installs a LoginTokenTracker. That tracker reads the static
 * mode flag, permission lists and activity kept here, and reports through broadcastResult.
 */
package com.melridor.fit.api.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.melridor.fit.R;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookAPI
{
    // true while the login uses the read permissions
    static boolean readLoginMode = true;

    static final List<String> readPermissions = Arrays.asList("email", "user_friends");
    static final List<String> publishPermissions = Arrays.asList("publish_actions");


    static Activity activity;
    private static CallbackManager callbackManager;
    private static AccessTokenTracker tokenTracker;

    /**
     * Logging out before the new login clears any cached token, so the token the tracker then sees
     * comes from this login.
     */
    public static void login(Activity activity) {
        FacebookAPI.activity = activity;
        FacebookSdk.sdkInitialize(FacebookAPI.activity);

        callbackManager = CallbackManager.Factory.create();

        // Stopping the previous tracker keeps a stale tracker from sending a second set of
        // broadcasts for this login.
        if (tokenTracker != null) {
            tokenTracker.stopTracking();
            tokenTracker = null;
        }
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(FacebookAPI.activity, readPermissions);
    }

    /**
     * Needs the callbackManager created by login, or the last line throws a NullPointerException.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        readLoginMode = true;
        AccessToken.refreshCurrentAccessTokenAsync();

        // Only one tracker exists at a time, because login sets the field back to null before each
        // new attempt.
        if (tokenTracker == null) {
            tokenTracker = createTokenTracker();
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns false at the first expected permission that is missing, and true when the expected
     * collection is empty. Example: expected {email, user_friends} against actual {email} returns
     * false on user_friends.
     */
    static boolean hasAllPermissions(Collection<String> expectedPermissions, Collection<String> actualPermissions) {
        for (String permission : expectedPermissions) {
            if (!actualPermissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    private static AccessTokenTracker createTokenTracker() {
        tokenTracker = new LoginTokenTracker();
        return tokenTracker;
    }


    static void broadcastResult(String action, String data) {
        broadcastResult2(action, data);
    }

    private static void broadcastResult2(String action, String data) {
        // Nothing is sent until login has stored an activity.
        if (activity != null) {
            Intent intent = new Intent(action);
            intent.setPackage(activity.getPackageName());
            intent.putExtra(activity.getString(R.string.key_facebook_extra_data), data);
            activity.sendBroadcast(intent);
        }
    }


}
