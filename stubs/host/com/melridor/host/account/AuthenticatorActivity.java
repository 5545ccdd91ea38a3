// Part of the stand-in for the account service (AccountManager type com.goyourlife.wsfms): its add-account screen.
// It takes the e-mail and password from the options the app passed to addAccount (with the fullname key present it
// registers first), or a social sign-in (options key com.goyourlife.account.options.<qq|wechat|weibo|facebook>, the
// JSON of the app's *PropertiesData), signs in to the cloud stand-in, adds the account with the session cookie as its
// auth token, and finishes with boolean extra "isSuccess" (and "errorMessage" when it failed).
package com.melridor.host.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatorActivity extends Activity {

    static final String KEY_EMAIL = "com.goyourlife.account.field.email";
    static final String KEY_PASSWORD = "com.goyourlife.account.field.password";
    static final String KEY_FULLNAME = "com.goyourlife.account.field.fullname";
    static final String PREFIX_SOCIAL = "com.goyourlife.account.options.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        Intent result = new Intent();
        try {
            String social = null;
            for (String key : options.keySet()) {
                if (key.startsWith(PREFIX_SOCIAL)) {
                    JSONObject in = new JSONObject(options.getString(key));
                    social = new JSONObject().put("gid", "-1")
                            .put("serviceProviderID", in.getString("serviceProviderID"))
                            .put("serviceUID", in.optString("serviceUID", in.optString("facebookID")))
                            .put("serviceAccessToken", in.optString("serviceAccessToken",
                                    in.optString("facebookAccessToken"))).toString();
                }
            }
            String name;
            String password;
            AaaClient reply;
            if (social != null) {
                name = new JSONObject(social).getString("serviceUID");
                password = new JSONObject(social).getString("serviceAccessToken");
                reply = AaaClient.call(this, AaaClient.SOCIAL_LOGIN, social, null);
            } else {
                name = options.getString(KEY_EMAIL, "");
                password = options.getString(KEY_PASSWORD, "");
                JSONObject credentials = new JSONObject().put("email", name).put("password", password);
                reply = null;
                if (options.containsKey(KEY_FULLNAME)) {
                    reply = AaaClient.call(this, AaaClient.REGISTER,
                            new JSONObject(credentials.toString()).put("fullname", options.getString(KEY_FULLNAME))
                                    .toString(), null);
                }
                if (reply == null || reply.status == 200) {
                    reply = AaaClient.call(this, AaaClient.LOGIN, credentials.toString(), null);
                }
            }
            if (reply.status != 200) {
                throw new IOException(reply.message());
            }
            Account account = new Account(name, WsfmsAuthenticator.ACCOUNT_TYPE);
            AccountManager am = AccountManager.get(this);
            if (!am.addAccountExplicitly(account, password, null)) {
                am.setPassword(account, password);
            }
            am.setUserData(account, AaaClient.KEY_SOCIAL, social);
            am.setAuthToken(account, "", reply.cookie);
            result.putExtra("isSuccess", true).putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            setResult(RESULT_OK, result);
        } catch (IOException | JSONException e) {
            result.putExtra("isSuccess", false).putExtra(AccountManager.KEY_ERROR_MESSAGE, e.getMessage());
            setResult(RESULT_CANCELED, result);
        }
        finish();
    }
}
