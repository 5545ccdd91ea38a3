package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.UnitSystem;
import com.melridor.fit.constant.UserGender;
import com.melridor.fit.model.MemberProfile;
import com.melridor.host.CloudAccount;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A5, B1-B3: the first-run profile and the family members, from the start, locally and on the cloud stand-in. */
public class BasicUserDataActivityTest extends StartedApp {

    private static final String EMAIL = "anna@example.com";

    private CloudAccount account;

    /** The start, the account's e-mail and password typed in, wherever it leads. */
    private void typeLogIn() throws Exception {
        screens.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screens.type("edt_email", EMAIL);
        screens.type("edt_password", PASSWORD);
        screens.click("login");
    }

    /** An account with its members on the cloud, logged in: the dashboard. */
    private DashboardActivity logInWith(String... members) throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        for (String name : members) {
            account.addMember(name, "170.0", "61.5");
        }
        return logIn(EMAIL);
    }

    private String cloudMembers() throws Exception {
        return account.send("GET", "20140704/fit/" + account.gid + "/members", null);
    }

    /** The names of the side menu's member groups, one a line. */
    private static String menuMembers(DashboardActivity dashboard) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < dashboard.menuHolder.userAdapter.getGroupCount(); i++) {
            View group = dashboard.menuHolder.userAdapter.getGroupView(i, false, null, dashboard.menuHolder.userList);
            names.append(((TextView) group.findViewById(android.R.id.text1)).getText()).append('\n');
        }
        return names.toString();
    }

    /** Opens the member's personal data from the side menu (the member group's child 2). */
    private void openPersonalData(DashboardActivity dashboard, int member) throws Exception {
        dashboard.onMenuClick(null);
        ExpandableListView users = dashboard.menuHolder.userList;
        users.expandGroup(member);
        users.performItemClick(users, users.getFlatListPosition(ExpandableListView.getPackedPositionForChild(member, 2)), 0);
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
    }

    /** Pulls the dashboard's list down, and waits until the sync it starts has ended (its progress at 100). */
    @Override
    void pullToSync(DashboardActivity dashboard) throws Exception {
        pullDown(dashboard);
        screens.settle();
        for (int i = 0; i < 100 && dashboard.refreshableView.progressBar.getProgress() < 100; i++) {
            screens.settle();
        }
    }

    /** Clicks the button that opens a picker dialog, turns its wheels to the values in order and presses OK. */
    private void pick(int button, int... values) throws Exception {
        clickText(button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectPickers(dialog.getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    private static void collectPickers(View view, List<NumberPicker> found) {
        if (view instanceof NumberPicker) {
            found.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectPickers(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Clicks the button that opens a date dialog, sets the date (month from 0) and presses OK. */
    private void date(int button, int year, int month, int day) throws Exception {
        clickText(button);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    private void swipeLeft() throws Exception {
        long t = SystemClock.uptimeMillis();
        screens.front().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 1500, 0));
        screens.front().dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1500, 0));
        screens.settle();
    }

    /**
     * A5: a new account without a member gets its profile screen with the account's name; the profile entered in
     * imperial units, Next creates the member and its first weight (in kg) on the cloud and in the database, then the
     * tour (once) leads to the dashboard, whose Back leaves the app.
     */
    @Test
    public void theFirstProfileIsCreatedThenTheTourLeadsToTheDashboard() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD, "Anna Lee");
        typeLogIn();
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
        screens.click("rb_UnitImperial");
        pick(R.string.btn_height, 5, 7);
        pick(R.string.btn_weight, 130);
        date(R.string.btn_birthday, 1990, 4, 20);
        screens.click("rb_Female");
        screens.click("btn_del_member");

        assertTrue(log.toString(), screens.front() instanceof NewFeatureGuideActivity);
        View toDashboard = screens.front().findViewById(R.id.btn_gotodashboard);
        for (int page = 2; page <= 5; page++) {
            assertFalse(toDashboard.getVisibility() == View.VISIBLE);
            swipeLeft();
        }
        screens.click("btn_gotodashboard");
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);
        assertFalse(SyncFlow.preferences.getBoolean(AppConfig.firstTimeLoginKey, true));
        assertEquals(UnitSystem.Imperial, SyncFlow.unitSystem);

        MemberProfile member = SyncFlow.getCurrentMember();
        assertEquals("Anna Lee", member.name);
        assertEquals(170.18f, member.height, 0.01f); // 5 ft 7 in
        assertEquals(UserGender.female, member.gender);
        assertEquals(58.97f, SyncFlow.dataManager.getWeightsDescending(member.memberId).get(0).weight, 0.01f); // 130 lb
        assertEquals(58.97f, member.weightGoal.startWeight, 0.01f);
        String members = cloudMembers();
        assertTrue(members, members.contains("\"memberID\":\"" + member.memberId + "\"")
                && members.contains("\"name\":\"Anna Lee\"") && members.contains("\"height\":\"170.2\"")
                && members.contains("\"birthday\":\"1990-05-20") && members.contains("\"gender\":\"female\""));
        String weights = account.send("GET", "20140704/fit/" + account.gid
                + "/weightData/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(weights, weights.contains("\"weight\":\"59.0\""));
        assertTheOneDashboard();
    }

    /**
     * B1: a member added from the side menu needs a name; a pregnant member with due date and weight before
     * pregnancy is created on the cloud, in the database and in the side menu.
     */
    @Test
    public void aFamilyMemberIsAddedFromTheSideMenu() throws Exception {
        DashboardActivity dashboard = logInWith("Alice");
        dashboard.onMenuClick(null);
        screens.click("tv_add_member");
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
        screens.click("btn_del_member");
        assertEquals(app.getString(R.string.string_user_plz_input_error_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(screens.front() instanceof BasicUserDataActivity);

        screens.type("edt_input_username", "Bea");
        pick(R.string.btn_weight, 64, 2);
        screens.click("rb_Pregnant");
        int year = new Date().getYear() + 1901;
        date(R.string.btn_pregnant_date, year, 2, 1);
        pick(R.string.btn_weight_before, 60, 0);
        screens.click("btn_del_member");

        assertSame(log.toString(), dashboard, screens.front());
        assertEquals("Alice\nBea\n", menuMembers(dashboard));
        MemberProfile bea = SyncFlow.dataManager.getAllMembers().get(1);
        assertTrue(bea.pregnant);
        assertEquals(60f, bea.weightBeforePregnant, 0.01f);
        assertEquals(64.2f, SyncFlow.dataManager.getWeightsDescending(bea.memberId).get(0).weight, 0.01f);
        String members = cloudMembers();
        assertTrue(members, members.contains("\"memberID\":\"" + bea.memberId + "\",\"gid\":\"" + account.gid
                + "\",\"name\":\"Bea\""));
        assertTrue(members, members.contains("\"weight\":\"64.2\",\"isPregnant\":\"1\",\"childBirthday\":\""
                + year + "-03-01 00:00:00\",\"weightBeforePregnant\":\"60.0\""));
    }

    /**
     * B2: the owner's new height and weight, set from the Settings screen, are kept as modified, and the next sync
     * puts them on the cloud.
     */
    @Test
    public void anEditedMemberIsUploadedAtTheNextSync() throws Exception {
        DashboardActivity dashboard = logInWith("Alice");
        SyncFlow.preferences.edit().putBoolean(AppConfig.firstTimeLoginKey, false).commit(); // the tour was seen
        dashboard.onMenuClick(null);
        dashboard.menuHolder.toolList.performItemClick(dashboard.menuHolder.toolList, 0, 0);
        screens.settle();
        screens.click("tv_useraccount");
        assertTrue(log.toString(), screens.front() instanceof BasicUserDataActivity);
        pick(R.string.btn_height, 171, 0);
        pick(R.string.btn_weight, 60, 8);
        clickText(R.string.btn_save_member);
        assertTrue(log.toString(), screens.front() instanceof SettingActivity);
        screens.front().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screens.settle();

        assertSame(log.toString(), dashboard, screens.front());
        MemberProfile alice = SyncFlow.dataManager.getAllMembers().get(0);
        assertEquals(EditAction.modify, alice.modifyState);
        assertEquals(171f, alice.height, 0.01f);
        assertEquals(60.8f, SyncFlow.dataManager.getWeightsDescending(alice.memberId).get(0).weight, 0.01f);
        pullToSync(dashboard);
        String members = cloudMembers();
        assertTrue(members, members.contains("\"height\":\"171.0\",\"weight\":\"60.8\""));
        String weights = account.send("GET", "20140704/fit/" + account.gid
                + "/weightData/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00", null);
        assertTrue(weights, weights.contains("\"weight\":\"60.8\""));
        assertEquals(EditAction.none, SyncFlow.dataManager.getAllMembers().get(0).modifyState);
    }

    /** B3: a member deleted on its screen, once confirmed, leaves the side menu, and at the next sync the cloud. */
    @Test
    public void aDeletedMemberLeavesTheMenuAndAtTheNextSyncTheCloud() throws Exception {
        DashboardActivity dashboard = logInWith("Alice", "Bob");
        SyncFlow.preferences.edit().putBoolean(AppConfig.firstTimeLoginKey, false).commit(); // the tour was seen
        long bob = SyncFlow.dataManager.getAllMembers().get(1).memberId;
        assertEquals("Alice\nBob\n", menuMembers(dashboard));
        openPersonalData(dashboard, 1);
        clickText(R.string.string_del_member);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();

        assertSame(log.toString(), dashboard, screens.front());
        assertEquals("Alice\n", menuMembers(dashboard));
        assertTrue(cloudMembers().contains("\"name\":\"Bob\""));
        pullToSync(dashboard);
        String members = cloudMembers();
        assertFalse(members, members.contains("\"name\":\"Bob\""));
        assertTrue(members, members.contains("\"name\":\"Alice\""));
        assertEquals(0, SyncFlow.dataManager.getMembersById(bob).size());
    }
}
