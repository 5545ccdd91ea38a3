package com.melridor.host.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.melridor.fit.R;
import com.melridor.fit.UserProfileStore;
import com.melridor.fit.activity.RegisterActivity;
import com.melridor.host.HostSetup;
import com.melridor.host.cloud.CloudServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The account service stand-in as the app uses it: addAccount's screen, and getAuthToken after each invalidate. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWsfmsAccountManager.class)
public class WsfmsAuthenticatorTest {

    private static final String TYPE = WsfmsAuthenticator.ACCOUNT_TYPE;
    private CloudServer server;
    private Application app;
    private AccountManager am;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, null);
        app = RuntimeEnvironment.getApplication();
        HostSetup.install(app, server.getBaseUrl());
        am = AccountManager.get(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registeringOnTheAppsScreenGivesAFreshSessionOnEveryTokenFetch() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edt_email)).setText("anna@example.com");
        ((EditText) register.findViewById(R.id.edt_password)).setText("password1");
        ((EditText) register.findViewById(R.id.edt_password_cf)).setText("password1");
        register.onReg(null);
        ShadowActivity.IntentForResult screen = null;
        for (int i = 0; i < 500 && screen == null; i++) {
            Thread.sleep(10);
            screen = shadowOf(register).getNextStartedActivityForResult();
        }
        assertEquals(6969, screen.requestCode);
        Activity auth = Robolectric.buildActivity(AuthenticatorActivity.class, screen.intent).setup().get();
        shadowOf(register).receiveResult(screen.intent, shadowOf(auth).getResultCode(),
                shadowOf(auth).getResultIntent());
        assertTrue(register.isFinishing());

        Account account = am.getAccountsByType(TYPE)[0];
        Bundle first = fetchToken(account);
        Bundle second = fetchToken(account);
        assertEquals(200, second.getInt(WsfmsAuthenticator.KEY_HTTP_STATUS));
        assertNotEquals(first.getString(AccountManager.KEY_AUTHTOKEN), second.getString(AccountManager.KEY_AUTHTOKEN));
        String gid = UserProfileStore.getGid(app);
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/20140704/fit/" + gid + "/members")
                .openConnection();
        c.setRequestProperty("Cookie", second.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void aLoginTheServerRefusesGivesNoAccountOrA401() throws Exception {
        Bundle options = new Bundle();
        options.putString(AuthenticatorActivity.KEY_EMAIL, "anna@example.com");
        options.putString(AuthenticatorActivity.KEY_PASSWORD, "password1");
        options.putString(AuthenticatorActivity.KEY_FULLNAME, "");
        options.putInt("LoginType", 0);
        assertTrue(runScreen(options).getBooleanExtra("isSuccess", false));
        Account account = am.getAccountsByType(TYPE)[0];

        am.setPassword(account, "not-the-password");
        Bundle refused = fetchToken(account);
        assertEquals(401, refused.getInt(WsfmsAuthenticator.KEY_HTTP_STATUS));
        assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));

        am.removeAccountExplicitly(account);
        options.remove(AuthenticatorActivity.KEY_FULLNAME);
        options.putString(AuthenticatorActivity.KEY_PASSWORD, "not-the-password");
        Intent result = runScreen(options);
        assertFalse(result.getBooleanExtra("isSuccess", true));
        assertEquals("wrong e-mail or password", result.getStringExtra(AccountManager.KEY_ERROR_MESSAGE));
        assertEquals(0, am.getAccountsByType(TYPE).length);
    }

    private Intent runScreen(Bundle options) throws Exception {
        Intent screen = am.addAccount(TYPE, null, null, options, null, null, null).getResult()
                .getParcelable(AccountManager.KEY_INTENT);
        return shadowOf(Robolectric.buildActivity(AuthenticatorActivity.class, screen).setup().get()).getResultIntent();
    }

    /** As the app does: invalidate the token it has, then getAuthToken with a callback. */
    private Bundle fetchToken(Account account) throws Exception {
        am.invalidateAuthToken(TYPE, am.peekAuthToken(account, ""));
        List<AccountManagerFuture<Bundle>> done = new ArrayList<>();
        am.getAuthToken(account, "", false, done::add, null);
        shadowOf(Looper.getMainLooper()).idle();
        return done.get(0).getResult();
    }
}
