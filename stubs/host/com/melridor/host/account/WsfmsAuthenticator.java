// Stand-in for the account service the app signs in through: the authenticator of the AccountManager account type
// com.goyourlife.wsfms. addAccount hands back its add-account screen (AuthenticatorActivity);
// getAuthToken signs in to the cloud stand-in again with the stored credentials, since the app invalidates the token
// before each use, and returns the session cookie with the server's HTTP status.
package com.melridor.host.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

public class WsfmsAuthenticator extends AbstractAccountAuthenticator {

    public static final String ACCOUNT_TYPE = "com.goyourlife.wsfms";
    public static final String KEY_HTTP_STATUS = "com.goyourlife.wsfms.auth.result.httpStatusCode";

    private final Context context;

    public WsfmsAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    /** KEY_INTENT: the add-account screen, with the caller's options as its extras. */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, Bundle options) {
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, AuthenticatorActivity.class)
                .putExtras(options));
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) throws NetworkErrorException {
        AaaClient reply;
        try {
            reply = AaaClient.login(context, account);
        } catch (IOException e) {
            throw new NetworkErrorException(e);
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        result.putInt(KEY_HTTP_STATUS, reply.status);
        if (reply.status == 200) {
            result.putString(AccountManager.KEY_AUTHTOKEN, reply.cookie);
        }
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
            Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
