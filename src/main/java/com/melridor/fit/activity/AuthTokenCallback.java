/*
 * Handles the finished auth-token request from the account manager. Unless the result bundle
 * reports HTTP status 401 or has no token, it sets that token as the cookie on the shared
 * SyncFlow.cloudClient, creating the client on first use. It then asks the activity's cloud client
 * for range data from 365 days ago to today. Any exception, including one from getResult, is
 * swallowed, so a failure ends here without notice.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.melridor.fit.FitUtils;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.cloud.CloudClient;

import java.util.Date;

class AuthTokenCallback implements AccountManagerCallback<Bundle> {
    final TestDatabaseActivity activity;

    AuthTokenCallback(TestDatabaseActivity activity) {
        this.activity = activity;
    }

    public void run(AccountManagerFuture<Bundle> accountManagerFuture) {
        try {
            Bundle bundle = (Bundle) accountManagerFuture.getResult();
            // Bundle.getInt returns 0 for an absent key, so a bundle with no status code is
            // treated like a success here.
            if (bundle.getInt("com.goyourlife.wsfms.auth.result.httpStatusCode") != 401) {
                String token = bundle.getString("authtoken");
                if (token != null) {
                    if (SyncFlow.cloudClient == null) {
                        SyncFlow.cloudClient = new CloudClient(this.activity);
                    }
                    SyncFlow.cloudClient.setCookie(token);
                    // A shift of 0 days leaves today unchanged, and both ends of the window go
                    // through the same formatDate so they share one format.
                    String today = FitUtils.formatDate(FitUtils.addDays(new Date(), 0));
                    String yearAgo = FitUtils.formatDate(FitUtils.addDays(new Date(), -365));
                    activity.cloudClient.queryRangeData(SyncFlow.auth_token, yearAgo, today);
                }
            }
        } catch (Exception e) {
        }
    }
}
