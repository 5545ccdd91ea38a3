// Stand-in for the QQ SDK's Tencent (sign-in service, not rebuilt). A login is answered at once, as by a user who
// cancels, unless a caller has handed in a result with setNextResult (the JSON object QQ answers with: openid,
// access_token, expires_in); no login or token is made up.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Tencent {
    private static JSONObject nextResult;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** The result the next login answers with (one login only); null answers as a cancel. */
    public static void setNextResult(JSONObject result) {
        nextResult = result;
    }

    public int login(Activity activity, String scope, b_2 listener) {
        JSONObject result = takeResult();
        if (result != null) {
            listener.a(result);
        } else {
            listener.onCancel();
        }
        return 0;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject result = takeResult();
        if (result != null) {
            listener.onComplete(result);
        } else {
            listener.onCancel();
        }
        return 0;
    }

    private static JSONObject takeResult() {
        JSONObject result = nextResult;
        nextResult = null;
        return result;
    }
}
