package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.DeviceType;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.host.CloudAccount;

import org.junit.Before;
import org.junit.Test;

/** The side menu's tools: Settings (its rows, About, the Facebook page, the unit), the guide (I2) and support (A9). */
public class SettingActivityTest extends StartedApp {

    /**
     * Hides StartedApp.EMAIL, so the inherited no-arg logIn() would use an address this class
     * never registers; openTool passes this one explicitly.
     */
    private static final String EMAIL = "anna@example.com";

    private CloudAccount account;

    @Before
    public void setUp() throws Exception {
        // The name given here is what the Settings owner row shows, checked against "Anna Berg"
        // later.
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD, "Anna Berg");
        account.addMember("Anna", "170.0", "61.5");
    }

    /** Logs in from the launcher, then opens the side menu's tool (0 Settings, 3 the guide). */
    private void openTool(int tool) throws Exception {
        DashboardActivity dashboard = logIn(EMAIL);
        dashboard.onMenuClick(null);
        // Tool rows are picked by position in the drawer's list: 0 is Settings, 3 the guide.
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, tool, 0);
        screens.settle();
    }

    /** Clicks the view, and returns the intent it handed to Android (read before the screens run on). */
    private Intent tap(View view) throws Exception {
        view.performClick();
        // Peeking leaves the intent queued, and it returns null when the click started nothing.
        Intent started = shadowOf(app).peekNextStartedActivity();
        screens.settle();
        return started;
    }

    /** Taps the link of the text view, as its link movement does, and returns the intent it handed to Android. */
    private Intent tapLink(TextView view) throws Exception {
        // The text must be Spanned and hold at least one URLSpan, or the cast or links[0] throws.
        URLSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        links[0].onClick(view);
        Intent started = shadowOf(app).peekNextStartedActivity();
        screens.settle();
        return started;
    }

    private View shown(String text) {
        // A depth-first search returns the first TextView whose text equals exactly; with no match
        // it returns null, and tap(null) throws.
        return find(screens.front().getWindow().getDecorView(), text);
    }

    private void swipe(float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Down and up share y 1000 and are 100 ms apart; going from x 600 to x 100 moves left, to
        // the next page. The events pass through dispatchTouchEvent, not onTouchEvent as in
        // StartedApp.swipe.
        screens.front().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 1000, 0));
        screens.front().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 1000, 0));
        screens.settle();
    }

    /** Whether the guide shows the picture of the page. */
    private boolean showsPage(DirectionsActivity guide, int page) {
        // The guide's image must hold a BitmapDrawable, or the cast throws.
        Bitmap shown = ((BitmapDrawable) ((ImageView) guide.findViewById(R.id.img_directions)).getDrawable()).getBitmap();
        // Page 3 gives "directions_03"; a missing name gives id 0, which openRawResource rejects.
        int id = app.getResources().getIdentifier(String.format("directions_%02d", page), "drawable", app.getPackageName());
        // sameAs needs equal size, configuration and pixels.
        return shown.sameAs(BitmapFactory.decodeStream(app.getResources().openRawResource(id)));
    }

    /** I2: the guide's eight pages swipe in order, back and forth; the last page's button opens customer service. */
    @Test
    public void theGuideSwipesThroughItsPagesToCustomerService() throws Exception {
        openTool(3);
        DirectionsActivity guide = (DirectionsActivity) screens.front();
        View next = guide.findViewById(R.id.btn_direction);
        // Pages 1 to 7 each hide the button and move on with a left swipe, so the loop ends on
        // page 8.
        for (int page = 1; page < 8; page++) {
            assertTrue("page " + page, showsPage(guide, page));
            assertEquals(View.INVISIBLE, next.getVisibility());
            swipe(600, 100);
        }
        // A further left swipe on the last page must stay on page 8.
        swipe(600, 100);
        assertTrue(showsPage(guide, 8));
        swipe(100, 600);
        assertTrue(showsPage(guide, 7));
        // Back on page 8 after the right swipe, where the button has turned visible.
        swipe(600, 100);
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(next);
        assertTrue(log.toString(), screens.front() instanceof ServiceInfoActivity);
        // Opening customer service closes the guide.
        assertTrue(guide.isDestroyed());
    }

    private static void pairBand(DeviceType type, String productLine, String firmware) {
        // The ordinal ends the MAC, so each type gets its own address; an ordinal of 2 gives
        // "C0:11:22:33:44:02". It writes through SyncFlow.dataManager, which is reset per test, so
        // it is called only after openTool has logged in.
        storeDevice(SyncFlow.getCurrentMemberId(), type, productLine, "C0:11:22:33:44:0" + type.ordinal(),
                "{\"firmwareVersion\":\"" + firmware + "\"}", null);
    }

    /** A9: the mail link hands Android a mailto whose body carries the phone's and the account's details; tel: links. */
    @Test
    public void customerServiceMailsTheDetailsAndDials() throws Exception {
        // This Google account supplies the body's E-mail line, and the line number below supplies
        // the Phone number line.
        shadowOf(AccountManager.get(app)).addAccount(new Account("anna.berg@gmail.com", "com.google"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+15550123");
        openTool(0);
        pairBand(DeviceType.Care, "MelriDor_CARE", "2.01.02");
        // No Care X is paired, so its firmware line is empty, leaving two spaces before \r\n.
        pairBand(DeviceType.CareOne, "MelriDor_CAREONE", "4.0.7");
        tap(shown(app.getString(R.string.btn_service)));
        ServiceInfoActivity service = (ServiceInfoActivity) screens.front();

        Intent mail = tapLink(service.emailView);
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getData().getSchemeSpecificPart();
        // Each field ends with " \r\n"; the Name field is empty.
        assertTrue(body, body.startsWith("?subject=MelriDor Fit support request&to=help@melridor.example&body=Name: \r\n"));
        assertTrue(body, body.contains("\nE-mail: anna.berg@gmail.com \r\nPhone number: +15550123 \r\nMelriDor account: "
                + EMAIL + " \r\n"));
        assertTrue(body, body.contains("\nCare firmware version: 2.01.02 \r\nCare X firmware version:  \r\n"
                + "Care One firmware version: 4.0.7 \r\n"));
        // The app version matches the one About shows.
        assertTrue(body, body.contains("\nApp version: 2.1.0 \r\nPhone model: " + Build.BRAND + " " + Build.MODEL + " ("
                + Build.DEVICE + ") \r\nAndroid version: " + Build.VERSION.RELEASE + " \r\n"));

        Intent call = tapLink(service.usTelView);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:" + app.getString(R.string.string_service_phonenumber_us2), call.getDataString());
        // The Japan time text links to the Japan number, not to a time.
        assertEquals("tel:" + app.getString(R.string.string_service_phonenumber_jp), tapLink(service.jpTimeView).getDataString());
    }

    /** Settings lists the owner (the account's name) and the other members; each row opens that member's data. */
    @Test
    public void theOwnerAndMemberRowsOpenThatMembersData() throws Exception {
        // A second member, so Settings lists Anna as the owner and Ben as a member row.
        account.addMember("Ben", "180.0", "80.5");
        openTool(0);
        SettingActivity settings = (SettingActivity) screens.front();
        tap(shown("Ben"));
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
        assertTrue(screens.frontText(), screens.frontText().contains("Ben\n"));
        // Finishing the member's data screen returns to the Settings held in settings.
        screens.front().finish();
        screens.settle();

        tap(settings.findViewById(R.id.tv_useraccount));
        // The owner row shows the account's name but opens the first member's data, Anna's.
        assertEquals("Anna Berg", ((TextView) settings.findViewById(R.id.tv_useraccount)).getText().toString());
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
        assertTrue(screens.frontText(), screens.frontText().contains("Anna\n"));
    }

    /** Settings: the Facebook page link hands Android a view of the page; About shows the manifest's version. */
    @Test
    public void theFacebookLinkAndAbout() throws Exception {
        openTool(0);
        Intent page = tap(shown(app.getString(R.string.btn_facebook_like)));
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page link is handed to Android as a plain view intent.
        assertEquals("http://www.vendor.example/fbpage", page.getDataString());

        tap(shown(app.getString(R.string.btn_about)));
        assertTrue(log.toString(), screens.front() instanceof CopyRightActivity);
        assertTrue(screens.frontText(), screens.frontText().startsWith("MelriDor Fit version 2.1.0 - 20150615\n"));
    }

    /** Settings: the unit chosen is stored, and the settings opened again show it. */
    @Test
    public void theUnitChosenIsStoredAndShown() throws Exception {
        openTool(0);
        tap(screens.front().findViewById(R.id.rb_UnitImperial));
        // The unit is stored as its ordinal; -1 would mean nothing was stored.
        assertEquals(UnitSystem.Imperial.ordinal(), PreferenceManager.getDefaultSharedPreferences(app).getInt("_KEY_SETTING_UNIT_", -1));
        // Back leaves Settings for the dashboard. Settings is reopened from the menu without
        // openTool, which would log in again.
        tap(shown(app.getString(R.string.btn_back)));
        DashboardActivity dashboard = (DashboardActivity) screens.front();
        dashboard.onMenuClick(null);
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, 0, 0);
        screens.settle();
        // The reopened Settings checks the radio button from the stored preference.
        assertTrue(((RadioButton) screens.front().findViewById(R.id.rb_UnitImperial)).isChecked());
    }
}
