/*
 * Turns changes of the current Facebook access token into result broadcasts sent through
 * FacebookAPI.broadcastResult.
 */
package com.melridor.fit.api.facebook;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.melridor.fit.R;

import org.json.JSONException;
import org.json.JSONObject;

class LoginTokenTracker extends AccessTokenTracker
{
    LoginTokenTracker() {
    }

    /**
     * A null token, or a read-mode token that lacks a read permission, sends GET_USER_FAILED. A
     * read-mode token with every read permission sends LOGIN_SUCCESS, carrying JSON with the user
     * id and the token. When the mode flag is false, only missing publish permissions send a
     * failure, and a full grant sends nothing.
     */
    @Override
    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        if (currentAccessToken != null) {
            if (FacebookAPI.readLoginMode) {
                if (FacebookAPI.hasAllPermissions(FacebookAPI.readPermissions, currentAccessToken.getPermissions())) {

                    try {
                        JSONObject jUserInfo = new JSONObject();
                        // The JSON keys come from string resources of the activity that
                        // FacebookAPI.login stored.
                        jUserInfo.put(FacebookAPI.activity.getString(R.string.key_facebook_id), currentAccessToken.getUserId());
                        jUserInfo.put(FacebookAPI.activity.getString(R.string.key_facebook_token), currentAccessToken.getToken());
                        FacebookAPI.broadcastResult("com.melridor.run.Facebook_LOGIN_SUCCESS", jUserInfo.toString());
                    } catch (JSONException ex) {
                        FacebookAPI.broadcastResult("com.melridor.run.Facebook_UNKNOW_ERROR", ex.toString());
                    }
                } else {
                    FacebookAPI.broadcastResult("com.melridor.run.Facebook_GET_USER_FAILED", null);
                }
            } else {
                if (!FacebookAPI.hasAllPermissions(FacebookAPI.publishPermissions, currentAccessToken.getPermissions())) {
                    //login fail
                    FacebookAPI.broadcastResult("com.melridor.run.Facebook_GET_USER_FAILED", null);
                }
            }
        } else {
            //login fail
            FacebookAPI.broadcastResult("com.melridor.run.Facebook_GET_USER_FAILED", null);
        }
    }
}
