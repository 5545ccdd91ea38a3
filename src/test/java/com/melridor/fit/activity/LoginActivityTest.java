/*
 * Signs in through the app's launcher screen, with accounts registered on the inherited cloud
 * server, and checks which activity ends in front along with toasts, local data, preferences and
 * Android accounts. start() launches the package's own launcher intent, and logIn() types the
 * credentials and taps login on whatever screen is then in front. Tests that expect data after
 * login seed the cloud before calling start(), because the login downloads what the account holds
 * at that moment. Some tests replace the inherited screens with a new Screens to model a later
 * start of the app.
 */
package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.model.HealthDao;
import com.melridor.host.CloudAccount;
import com.melridor.host.Screens;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** A1, A2, A4: signing in from the launcher, against the cloud and account stand-ins. */
public class LoginActivityTest extends StartedApp {

    /**
     * Uses the intent the package manager gives for this package's launcher entry, as a tap on the
     * app icon would, and returns the activity screens.launch reports.
     */
    private Activity start() throws Exception {
        return screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Views are found by id name, so this only works while the log-in screen, with edt_email,
     * edt_password and login, is in front.
     */
    private void logIn(String email, String password) throws Exception {
        screens.type("edt_email", email);
        screens.type("edt_password", password);
        screens.click("login");
    }

    @Test
    public void logInDownloadsTheAccountsDataOpensTheDashboardAndIsResumedOnTheNextStart() throws Exception {
        CloudAccount account = CloudAccount.register(server.getBaseUrl(), "anna@example.com", "password1");
        String m = account.addMember("Anna", "168.0", "61.5");
        // A single timestamp from two hours back is shared by every record below, so they all fall
        // inside the window the login downloads together.
        String g = account.gid, t = CloudAccount.hoursAgo(2);
        account.send("POST", "v20150615/fit/" + g + "/care/activity", "{\"inputData\":[{\"gid\":" + g + ",\"memberID\":\""
                + m + "\",\"sourceName\":\"MelriDor_CARE\",\"data\":[{\"steps\":\"4200\",\"calories\":\"180\","
                + "\"distance\":\"3100\",\"timestamp\":\"" + t + "\"}]}]}");
        account.send("POST", "v20150615/fit/" + g + "/care/sleep", "{\"inputData\":[{\"gid\":" + g + ",\"memberID\":"
                + m + ",\"sourceName\":\"MelriDor_CARE\",\"data\":[{\"score\":\"80\",\"timestamp\":\"" + t + "\"}]}]}");
        account.send("POST", "v20150615/fit/" + g + "/bpData", "{\"inputData\":[{\"gid\":\"" + g + "\",\"memberID\":" + m
                + ",\"data\":[{\"timestamp\":\"" + t + "\",\"diastolic\":80,\"systolic\":120,\"pulse\":70,\"ihb\":0,"
                + "\"bpLevel\":1}]}]}");
        account.send("POST", "20140704/fit/" + g + "/members/devices", "{\"inputData\":[{\"gid\":\"" + g
                + "\",\"memberID\":\"" + m + "\",\"productLine\":\"MelriDor_Fit\",\"uuid\":\"\",\"macAddress\":"
                + "\"AA:BB:CC:DD:EE:01\",\"details\":{},\"lastSyncTime\":\"" + t + "\"}]}");
        // The step goal's date is the timestamp's first ten characters.
        account.send("PUT", "20140704/fit/" + g + "/care/activity/stepGoals", "{\"inputData\":[{\"gid\":\"" + g
                + "\",\"memberID\":\"" + m + "\",\"date\":\"" + t.substring(0, 10) + "\",\"steps\":\"8000\"}]}");

        // Started only after all five posts, so the login's download sees every seeded record.
        start();
        logIn("anna@example.com", "password1");

        assertEquals(DashboardActivity.class, screens.front().getClass());
        HealthDao db = SyncFlow.dataManager;
        // Each seeded kind must arrive as exactly one row; the weight checked next comes from
        // addMember, not from a post of its own.
        assertEquals(1, db.countMembers());
        assertEquals(61.5f, db.getAllWeights().get(0).weight, 0.01f);
        assertEquals(1, db.getAllActivities().size());
        assertEquals(1, db.getAllSleep().size());
        assertEquals(1, db.getBloodPressuresUpToNow(Long.parseLong(m)).size());
        assertEquals(1, db.getAllDevices().size());
        assertEquals(1, db.getAllSteps().size());
        // The "login" preferences keep the signed-in email under "name".
        assertEquals("anna@example.com", app.getSharedPreferences("login", 0).getString("name", null));

        // A fresh Screens stands for the next start of the app; reaching the dashboard with
        // nothing typed shows the login was remembered.
        Screens nextStart = new Screens(null);
        nextStart.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertEquals(DashboardActivity.class, nextStart.front().getClass());
    }

    @Test
    public void aWrongPasswordIsRefusedAndShown() throws Exception {
        CloudAccount.register(server.getBaseUrl(), "anna@example.com", "password1");
        start();
        logIn("anna@example.com", "password2");

        assertEquals(LoginActivity.class, screens.front().getClass());
        // A refused password must leave the user on LoginActivity and add no Android account of
        // the app's type.
        assertEquals(app.getString(R.string.string_login_wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.goyourlife.wsfms").length);
    }

    @Test
    public void anAccountRegisteredOnTheScreenLogsInToItsFirstProfile() throws Exception {
        start();
        screens.click("register");
        assertEquals(RegisterActivity.class, screens.front().getClass());
        // "ann@ex" trips the username-length check first, then "pass" trips the password-length
        // check; only the third attempt, with confirmation and checkbox, returns to LoginActivity.
        screens.type("edt_email", "ann@ex");
        screens.type("edt_password", "password1");
        screens.click("reg");
        assertEquals(app.getString(R.string.melridor_goose_reg_error_message_goose_username_too_short),
                ShadowToast.getTextOfLatestToast());
        screens.type("edt_email", "anna@example.com");
        screens.type("edt_password", "pass");
        screens.click("reg");
        assertEquals(app.getString(R.string.melridor_goose_reg_error_message_goose_password_too_short),
                ShadowToast.getTextOfLatestToast());
        screens.type("edt_password", "password1");
        screens.type("edt_password_cf", "password1");
        screens.click("checkbox");
        screens.click("reg");
        assertEquals(LoginActivity.class, screens.front().getClass());

        // Cleared before logging in, so the path taken after the first profile depends on this
        // flag.
        SyncFlow.preferences.edit().putBoolean(AppConfig.firstTimeLoginKey, false).commit();
        logIn("anna@example.com", "password1");

        assertEquals(BasicUserDataActivity.class, screens.front().getClass());
        // The intent must carry the add-first-member extra as true, which marks this screen as the
        // account's first profile.
        assertTrue(screens.front().getIntent().getBooleanExtra(app.getString(R.id._KEY_ADD_FIRST_MEMBER_), false));
        // the tour was seen on this phone: the first profile's Next ends on the dashboard
        screens.click("rb_Female");
        screens.click("btn_del_member");
        assertTheOneDashboard();
    }

    @Test
    public void backOnTheAccountServicesScreenReturnsToTheRegisterForm() throws Exception {
        start();
        screens.click("register");
        screens.type("edt_email", "anna@example.com");
        screens.type("edt_password", "password1");
        screens.type("edt_password_cf", "password1");
        screens.click("checkbox");
        Activity register = screens.front();
        // Clicked on the held register activity instead of through screens, so the test can read
        // that activity's started-for-result intents afterwards.
        register.findViewById(R.id.reg).performClick();
        // the account service's screen, which the stand-in's ends at once: the user leaves it with Back, so Android
        // hands the app a cancel with no data
        ShadowActivity.IntentForResult accountScreen = null;
        // Polls up to 100 times, 20 ms apart (about 2 s), because the request to open the account
        // screen may arrive later than the click.
        for (int i = 0; i < 100 && accountScreen == null; i++) {
            Thread.sleep(20);
            accountScreen = shadowOf(register).getNextStartedActivityForResult();
        }
        // Handing back RESULT_CANCELED with null data must leave the register form in front and
        // create no account.
        shadowOf(register).receiveResult(accountScreen.intent, Activity.RESULT_CANCELED, null);
        screens.settle();

        assertEquals(RegisterActivity.class, screens.front().getClass());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.goyourlife.wsfms").length);
    }

    @Test
    public void switchingToTheRememberedAccountLogsInWithItsPassword() throws Exception {
        CloudAccount.register(server.getBaseUrl(), "anna@example.com", "password1").addMember("Anna", "168.0", "61.5");
        start();
        logIn("anna@example.com", "password1");
        // as after a refused token (LoginAccountCallback): the account is no longer the last login
        SyncFlow.preferences.edit().remove(app.getString(R.string._KEY_LAST_LOGIN_ACCOUNT_)).commit();
        // Emptying the local store means the single member counted at the end can only come from
        // the login downloading it again.
        SyncFlow.dataManager.clearAll();
        screens = new Screens(null);
        // With the last-login key removed, the start lands on LoginActivity rather than the
        // dashboard.
        start();
        assertEquals(LoginActivity.class, screens.front().getClass());

        screens.click("switch_account");
        assertEquals(SwitchAcountsActivity.class, screens.front().getClass());
        // Tapping the remembered account's head leaves only the password to type.
        screens.click("head");
        screens.type("edt_password", "password1");
        screens.click("login");

        assertEquals(DashboardActivity.class, screens.front().getClass());
        assertEquals(1, SyncFlow.dataManager.countMembers());
    }

    @Test
    public void theSocialButtonsReachTheirSignInServicesWhichTheUserLeaves() throws Exception {
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The Screens writes to a byte buffer, flushing on each line, so its output can be
        // searched after the clicks.
        screens = new Screens(new PrintStream(shown, true));
        start();
        // Each social button's sign-in screen is left at once, so after each click LoginActivity
        // must be back in front.
        for (String button : new String[] {"login_qq", "login_weibo", "login_facebook", "login_wechat"}) {
            screens.click(button);
            assertEquals(LoginActivity.class, screens.front().getClass());
        }
        // WeChat answers through the app's own WXEntryActivity
        assertTrue(shown.toString().contains("> WXEntryActivity"));
        // None of the four services may leave an account of the app's type behind.
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.goyourlife.wsfms").length);
    }
}
