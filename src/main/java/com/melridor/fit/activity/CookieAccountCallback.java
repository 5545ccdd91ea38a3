/*
 * Finishes the cookie request made before the member profile is sent to the cloud. A 401 status in
 * the result closes the progress helper, shows the validation toast and removes the last login
 * account from preferences. Otherwise the auth token becomes the cookie of the shared cloud
 * client, which is created on first use, and the profile is sent as member JSON. A missing token
 * or any exception closes the helper and logs the error.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.widget.Toast;

import com.melridor.fit.FitUtils;
import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.cloud.CloudClient;

class CookieAccountCallback implements AccountManagerCallback<Bundle> {
    final BasicUserDataActivity activity;

    CookieAccountCallback(final BasicUserDataActivity a) {
        activity = a;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            // The status defaults to 0 when the bundle has no such entry, which leads to the token
            // branch.
            int httpStatusCode = result.getInt("com.goyourlife.wsfms.auth.result.httpStatusCode",0);
            if (httpStatusCode == 401){
                activity.settingsHelper.dismiss();
                Toast.makeText(activity,
                        activity.getString(R.string.melridor_goose_emailbox_need_validation),Toast.LENGTH_SHORT).show();
                // commit writes synchronously, so the removal is saved before the callback
                // returns.
                SyncFlow.preferences.edit().remove(
                        activity.getString(R.string._KEY_LAST_LOGIN_ACCOUNT_))
                        .commit();
            }
            else {
                String authToken = result.getString(AccountManager.KEY_AUTHTOKEN);
                if (authToken != null) {
                    // The shared client is created here on first use and kept in SyncFlow for
                    // later calls.
                    if (SyncFlow.cloudClient == null) {
                        SyncFlow.cloudClient = new CloudClient(activity);
                    }
                    SyncFlow.cloudClient.setCookie(authToken);
                    // Sends the profile, converted by FitUtils.toMemberJson, through the
                    // activity's cloudClient field with the token held in SyncFlow.auth_token.
                    activity.cloudClient
                            .updateMemberProfiles(SyncFlow.auth_token, FitUtils.toMemberJson(activity.profile));
                } else {
                    activity.settingsHelper.dismiss();
                    Toast.makeText(activity,
                            R.string.string_connect_cloud_cookie_fail, Toast.LENGTH_SHORT)
                            .show();
                    activity.logError("GetCookieCallBack() Cookie is Null", null, activity);
                }
            }
        } catch (Exception e) {
            // Every failure path, including a cancelled request, dismisses the helper before
            // logging.
            activity.settingsHelper.dismiss();
            activity.logError("GetCookieCallBack()", e, activity);
        }
    }
}
