/*
 * Receives the result of an account manager token request for the bind screen. When a bundle
 * arrives, its auth token is saved as the user id on the app, added as a Cookie header on the
 * activity's REST client, and then a social network fetch task starts. A cancelled or failed
 * request leaves bnd null and ends the callback.
 */
package com.melridor.fit.activity;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.os.Bundle;

import java.io.IOException;

class BindAccountCallback implements AccountManagerCallback<Bundle> {
    final BindActivity activity;

    BindAccountCallback(final BindActivity a) {
        activity = a;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        Bundle bnd = null;
        try {
            // getResult waits for the request to finish and throws on cancel, authenticator or I/O
            // failure. Each of these cases only prints the stack trace.
            bnd = future.getResult();
        } catch (OperationCanceledException e) {
            e.printStackTrace();
        } catch (AuthenticatorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bnd == null) {
            return;
        }
        String authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
        activity.app.setUserGid(authToken);

        // The header is set before the fetch task starts, so the task's requests can carry the
        // token.
        activity.restClient.addHeader("Cookie", authToken);
        new FetchSocialNetworksTask(activity).execute();
    }
}
