// Part of the stand-in for the account service: Robolectric's ShadowAccountManager binds no authenticator service,
// so this shadow of AccountManager hands addAccount and getAuthToken for an account type whose authenticator was
// added here to that AbstractAccountAuthenticator, as the system's AccountManagerService would, and caches a returned
// auth token. Other types keep Robolectric's behaviour. Use with @Config(shadows = ShadowWsfmsAccountManager.class).
package com.melridor.host.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class ShadowWsfmsAccountManager extends ShadowAccountManager {

    /** The authenticators by account type, for the application they were added in (a new test has a new one). */
    private static final Map<String, AbstractAccountAuthenticator> AUTHENTICATORS = new HashMap<>();
    private static Application application;

    public void addAuthenticator(String accountType, AbstractAccountAuthenticator authenticator) {
        addAuthenticator(accountType);
        if (application != RuntimeEnvironment.getApplication()) {
            AUTHENTICATORS.clear();
            application = RuntimeEnvironment.getApplication();
        }
        AUTHENTICATORS.put(accountType, authenticator);
    }

    private static AbstractAccountAuthenticator authenticator(String accountType) {
        return application == RuntimeEnvironment.getApplication() ? AUTHENTICATORS.get(accountType) : null;
    }

    /** The result holds the authenticator's KEY_INTENT; like the app, callers pass no activity to start it. */
    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> addAccount(String accountType, String authTokenType, String[] features,
            Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        AbstractAccountAuthenticator authenticator = authenticator(accountType);
        if (authenticator == null) {
            return super.addAccount(accountType, authTokenType, features, options, activity, callback, handler);
        }
        return new Result(callback, handler, () -> authenticator.addAccount(null, accountType, authTokenType,
                features, options != null ? options : new Bundle()));
    }

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        AbstractAccountAuthenticator authenticator = authenticator(account.type);
        if (authenticator == null) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        return new Result(callback, handler, () -> {
            Bundle result = authenticator.getAuthToken(null, account, authTokenType,
                    options != null ? options : new Bundle());
            if (result.getString(AccountManager.KEY_AUTHTOKEN) != null) {
                setAuthToken(account, authTokenType, result.getString(AccountManager.KEY_AUTHTOKEN));
            }
            return result;
        });
    }

    private interface Work {
        Bundle run() throws NetworkErrorException;
    }

    /** Done when made: the work runs on the caller's thread; the callback goes to the handler or the main looper. */
    private static final class Result implements AccountManagerFuture<Bundle> {
        private Bundle bundle;
        private NetworkErrorException error;

        Result(AccountManagerCallback<Bundle> callback, Handler handler, Work work) {
            try {
                bundle = work.run();
            } catch (NetworkErrorException e) {
                error = e;
            }
            if (callback != null) {
                (handler != null ? handler : new Handler(Looper.getMainLooper())).post(() -> callback.run(this));
            }
        }

        @Override
        public Bundle getResult() throws IOException, AuthenticatorException {
            if (error != null) {
                throw new IOException(error.getMessage(), error);
            }
            return bundle;
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws IOException, AuthenticatorException {
            return getResult();
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return true;
        }
    }
}
