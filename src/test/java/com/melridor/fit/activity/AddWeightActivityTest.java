package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.constant.AppConfig;
import com.melridor.fit.constant.EditAction;
import com.melridor.fit.constant.MeasureSource;
import com.melridor.fit.constant.MoodLevel;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.model.ActivityEntry;
import com.melridor.fit.model.MemberProfile;
import com.melridor.fit.model.WeightRecord;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.fit.ui.data.GoalRecord;
import com.melridor.fit.ui.data.MoodData;
import com.melridor.host.CloudAccount;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Weights typed in by hand (jobs D1-D4, D11), from the start: an account on the cloud stand-in with the member Alice
 * (61.5 kg, weighed an hour ago), the log-in screen, then the screens a user taps from the dashboard.
 */
public class AddWeightActivityTest extends StartedApp {

    private CloudAccount account;
    private String member;

    @Before
    public void setUp() throws Exception {
        account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        member = account.addMember("Alice", "170.0", "61.5");
    }

    private void tapCard(DashboardActivity dashboard, RecordType type) throws Exception {
        for (int i = 0; i < dashboard.items.size(); i++) {
            if (((DataItem) dashboard.items.get(i).get("Item")).type == type) {
                dashboard.listView.performItemClick(null, i, 0);
            }
        }
        screens.settle();
    }

    private DataItem card(DashboardActivity dashboard, RecordType type) {
        for (int i = 0; i < dashboard.items.size(); i++) {
            if (((DataItem) dashboard.items.get(i).get("Item")).type == type) {
                return (DataItem) dashboard.items.get(i).get("Item");
            }
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) screens.front().findViewById(id)).getText().toString();
    }

    /** Opens the date dialog with the button's text, picks the day (days from today) and presses OK. */
    private void pickDate(int button, int days) throws Exception {
        clickText(button);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
    }

    /** Opens the metric weight picker with the button's text, sets kg and tenths and presses OK. */
    /** A day, days from today, with 1000 steps of the member's and no weight, shown on the dashboard. */
    private static void showDayWithSteps(DashboardActivity dashboard, int days) {
        ActivityEntry steps = new ActivityEntry();
        steps.memberId = SyncFlow.getCurrentMemberId();
        steps.timestamp = daysFromToday(days);
        steps.steps = 1000;
        SyncFlow.dataManager.saveActivity(steps, EditAction.modify);
        DashboardActivity.selectedDate = daysFromToday(days);
        dashboard.loadDashboard();
    }

    private static Date daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, days);
        return day.getTime();
    }

    private static MemberProfile member() {
        return SyncFlow.dataManager.getMembersById(SyncFlow.getCurrentMemberId()).get(0);
    }

    private static ArrayList<WeightRecord> weights() {
        return SyncFlow.dataManager.getWeightsDescending(SyncFlow.getCurrentMemberId());
    }

    /** The member's weights on the cloud stand-in, as another client of the account reads them. */
    private String cloudWeights() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(server.getBaseUrl() + "/v20151123/aaa/login").openConnection();
        login.setRequestMethod("POST");
        login.setDoOutput(true);
        try (OutputStream out = login.getOutputStream()) {
            out.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection get = (HttpURLConnection) new URL(server.getBaseUrl() + "/20140704/fit/" + account.gid
                + "/weightData/2000-01-01+00%3A00%3A00/2100-01-01+00%3A00%3A00").openConnection();
        get.setRequestProperty("Cookie", cookie);
        try (InputStream in = get.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * D1: the weight card's screen, "+", the pickers, a date (a future one is refused), a comment: two records kept
     * as manual, the member's weight follows, the card shows it, and the next sync uploads both.
     */
    @Test
    public void aWeightAddedByHandIsStoredShownAndUploaded() throws Exception {
        DashboardActivity dashboard = logIn();
        tapCard(dashboard, RecordType.scales);
        assertTrue(log.toString(), screens.front() instanceof ScalesTrendChart);

        clickText(R.string.btn_add);
        assertTrue(log.toString(), screens.front() instanceof AddWeightActivity);
        pickWeight(R.string.btn_weight, 62, 0);
        pickDate(R.string.btn_date, 1);
        assertEquals("", text(R.id.tv_add_weight_date));
        assertEquals(app.getString(R.string.string_plz_input_correct_before_date), ShadowToast.getTextOfLatestToast());
        clickText(R.string.btn_write_weight);
        assertTrue(screens.front() instanceof AddWeightActivity);
        assertEquals(app.getString(R.string.string_user_plz_input_error_msg), ShadowToast.getTextOfLatestToast());
        pickDate(R.string.btn_date, -3);
        clickText(R.string.btn_write_weight);
        assertTrue(screens.front() instanceof ScalesTrendChart);

        clickText(R.string.btn_add);
        pickWeight(R.string.btn_weight, 63, 4);
        assertEquals("63.4 kg - ", text(R.id.tv_add_weight));
        screens.type("edt_comment", "after the run");
        clickText(R.string.btn_write_weight);

        ArrayList<WeightRecord> weights = weights();
        assertEquals(3, weights.size());
        assertEquals(63.4f, weights.get(0).weight, 0.001f);
        assertEquals(MeasureSource.manual, weights.get(0).inputSource);
        assertEquals("after the run", weights.get(0).comment);
        assertEquals(62.0f, weights.get(2).weight, 0.001f);
        assertEquals(63.4f, member().weight, 0.001f);

        screens.front().finish();
        screens.settle();
        assertTrue(cards(dashboard), cards(dashboard).contains("63.4\nkg\n"));
        pullToSync(dashboard);
        String cloud = cloudWeights();
        assertTrue(cloud, cloud.contains("63.4") && cloud.contains("after the run") && cloud.contains("62.0"));
    }

    /**
     * D2: a row of the weight card's screen opens the record: its comment is edited and uploaded; the other record is
     * deleted: it leaves the list, the member's weight becomes the one left, and the sync deletes it on the cloud.
     */
    @Test
    public void aWeightIsEditedAndAnotherDeleted() throws Exception {
        DashboardActivity dashboard = logIn();
        WeightRecord newer = new WeightRecord();
        newer.memberId = SyncFlow.getCurrentMemberId();
        newer.timestamp = new Date(System.currentTimeMillis() - 60000);
        newer.weight = 60.8f;
        newer.inputSource = MeasureSource.manual;
        SyncFlow.dataManager.saveWeight(newer, EditAction.modify);
        dashboard.loadDashboard();
        tapCard(dashboard, RecordType.scales);
        ViewGroup rows = screens.front().findViewById(R.id.llRecordView);
        assertEquals(2, rows.getChildCount());

        rows.getChildAt(0).performClick();
        screens.settle();
        assertTrue(log.toString(), screens.front() instanceof EditWeightActivity);
        assertEquals("60.8", text(R.id.tv_item_scales));
        screens.type("edt_comment", "new scale");
        clickText(R.string.btn_write_weight);

        rows = screens.front().findViewById(R.id.llRecordView);
        rows.getChildAt(1).performClick();
        screens.settle();
        assertEquals("61.5", text(R.id.tv_item_scales));
        clickText(R.string.btn_del_weight_rec);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(screens.front() instanceof ScalesTrendChart);
        rows = screens.front().findViewById(R.id.llRecordView);
        assertEquals(1, rows.getChildCount());

        ArrayList<WeightRecord> weights = weights();
        assertEquals(1, weights.size());
        assertEquals("new scale", weights.get(0).comment);
        assertEquals(60.8f, member().weight, 0.001f);

        screens.front().finish();
        screens.settle();
        pullToSync(dashboard);
        String cloud = cloudWeights();
        assertTrue(cloud, cloud.contains("60.8") && cloud.contains("new scale"));
        assertFalse(cloud, cloud.contains("61.5"));
        assertEquals(0, SyncFlow.dataManager.getDeletedWeights().size());
    }

    /**
     * D3: the mood card: today's weight record takes the mood and comment; on a day with no weight record of its
     * own (yesterday, with steps only) a new record is written for that day. The mood card shows each.
     */
    @Test
    public void theMoodOfADayIsWritten() throws Exception {
        DashboardActivity dashboard = logIn();
        tapCard(dashboard, RecordType.mood);
        assertTrue(log.toString(), screens.front() instanceof WriteMoodRecActivity);
        clickText(R.string.btn_mood_left);
        clickText(R.string.btn_mood_left);
        assertEquals("Not so good", text(R.id.tv_my_mood));
        screens.type("edit_mood_comment", "tired");
        clickText(R.string.btn_write_mood);
        assertTrue(screens.front() instanceof DashboardActivity);
        assertEquals(1, weights().size());
        assertEquals(MoodLevel.notsogood, weights().get(0).mood);
        assertEquals("tired", weights().get(0).comment);
        assertEquals(MoodLevel.notsogood, ((MoodData) card(dashboard, RecordType.mood)).level);

        // an older weight, and steps yesterday: yesterday has no weight record of its own
        WeightRecord old = new WeightRecord();
        old.memberId = SyncFlow.getCurrentMemberId();
        old.timestamp = daysFromToday(-2);
        old.weight = 62.0f;
        SyncFlow.dataManager.saveWeight(old, EditAction.modify);
        showDayWithSteps(dashboard, -1);
        assertTrue(((MoodData) card(dashboard, RecordType.mood)).notified);
        tapCard(dashboard, RecordType.mood);
        clickText(R.string.btn_mood_right);
        screens.type("edit_mood_comment", "rested");
        clickText(R.string.btn_write_mood);

        assertEquals(3, weights().size());
        WeightRecord written = weights().get(1);
        assertEquals(DashboardActivity.selectedDate, written.timestamp);
        assertEquals(MoodLevel.great, written.mood);
        assertEquals("rested", written.comment);
        assertEquals(MoodLevel.great, ((MoodData) card(dashboard, RecordType.mood)).level);
    }

    /**
     * D3: a day with steps before the member's first weight (no weight up to it) takes a mood too: a new record is
     * written for that day with the member's weight.
     */
    @Test
    public void theMoodOfADayBeforeTheFirstWeightIsWritten() throws Exception {
        DashboardActivity dashboard = logIn();
        showDayWithSteps(dashboard, -3);
        tapCard(dashboard, RecordType.mood);
        assertTrue(log.toString(), screens.front() instanceof WriteMoodRecActivity);
        clickText(R.string.btn_mood_right);
        screens.type("edit_mood_comment", "rested");
        clickText(R.string.btn_write_mood);

        assertEquals(2, weights().size());
        WeightRecord written = weights().get(1);
        assertEquals(DashboardActivity.selectedDate, written.timestamp);
        assertEquals(MoodLevel.great, written.mood);
        assertEquals("rested", written.comment);
        assertEquals(61.5f, written.weight, 0.001f);
    }

    /**
     * D4: the side menu's child 4 (AddRecSlidingMenu) opens the goal: the toggle, a target, an end date (today is
     * refused); the member's GoalRecord is stored and the goal card shows FitUtils' weekly target.
     */
    @Test
    public void aWeightGoalIsSet() throws Exception {
        DashboardActivity dashboard = logIn();
        openMenu(dashboard, 4);
        assertTrue(log.toString(), screens.front() instanceof AddRecSlidingMenu);
        clickText(R.string.btn_add_goal);
        assertTrue(log.toString(), screens.front() instanceof SetGoalActivity);

        screens.click("tb_setgoal");
        pickWeight(R.string.btn_weight_goal, 58, 0);
        assertEquals("58 kg", text(R.id.tv_goalweight));
        pickDate(R.string.btn_goal_date, 0);
        assertEquals("", text(R.id.tv_goaldate));
        assertEquals(app.getString(R.string.string_plz_input_correct_after_date), ShadowToast.getTextOfLatestToast());
        pickDate(R.string.btn_goal_date, 21);
        clickText(R.string.btn_save_goal);
        assertTrue(screens.front() instanceof AddRecSlidingMenu);
        screens.front().finish();
        screens.settle();

        GoalRecord goal = member().weightGoal;
        assertTrue(goal.active);
        assertEquals(58.0f, goal.targetWeight, 0.001f);
        assertEquals(61.5f, goal.startWeight, 0.001f);
        assertEquals(AppConfig.isoDateFormat.format(daysFromToday(21)),
                AppConfig.isoDateFormat.format(goal.endDate));
        // 20 whole days and some hours to go: three weeks, 3.5 kg to lose, 61.5 - 3.5 / 3
        assertTrue(cards(dashboard), cards(dashboard).contains("60.3 kg"));
    }

    /**
     * D4: a goal end date two whole weeks away (the day picked 15 days ahead, its midnight 14 days and some hours
     * from now) counts two weeks: 3.5 kg to lose, 1.75 a week, 61.5 - 1.75 this week, on the screen and the card.
     */
    @Test
    public void aWeightGoalTwoWholeWeeksAwayIsSplitInTwoWeeks() throws Exception {
        DashboardActivity dashboard = logIn();
        openMenu(dashboard, 4);
        clickText(R.string.btn_add_goal);
        screens.click("tb_setgoal");
        pickWeight(R.string.btn_weight_goal, 58, 0);
        pickDate(R.string.btn_goal_date, 15);
        assertEquals("59.8 kg", text(R.id.tv_goalweight_thisweek));
        clickText(R.string.btn_save_goal);
        screens.front().finish();
        screens.settle();
        assertTrue(cards(dashboard), cards(dashboard).contains("59.8 kg"));
    }

    /**
     * D11: weights a scale with a lost clock stored in 1970; AdjustDateActivity (started by intent) refuses a future
     * day, then moves them so that the newest lands on the day picked, then AdjustDate_2_Activity, then the dashboard.
     */
    @Test
    public void weightsOf1970AreMovedToTheDayPicked() throws Exception {
        logIn();
        for (int hour = 8; hour <= 9; hour++) {
            WeightRecord lost = new WeightRecord();
            lost.memberId = SyncFlow.getCurrentMemberId();
            lost.timestamp = new Date(70, 0, 2, hour, 0, 0);
            lost.weight = 60 + hour / 10f;
            SyncFlow.dataManager.saveWeight(lost, EditAction.modify);
        }
        screens.launch(new Intent(app, AdjustDateActivity.class));
        pickDate(R.string.btn_adjust_date, 1);
        assertEquals("", text(R.id.tv_adjust_date));
        clickText(R.string.string_next);
        assertTrue(screens.front() instanceof AdjustDateActivity);

        pickDate(R.string.btn_adjust_date, -5);
        clickText(R.string.string_next);
        assertTrue(log.toString(), screens.front() instanceof AdjustDate_2_Activity);
        clickText(R.string.string_next);
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);

        assertEquals(0, SyncFlow.dataManager.getWeightsBetween(new Date(70, 0, 1), new Date(70, 11, 31, 23, 59, 59)).size());
        Date picked = daysFromToday(-5);
        picked = new Date(picked.getYear(), picked.getMonth(), picked.getDate());
        ArrayList<WeightRecord> weights = weights();
        assertEquals(3, weights.size());
        assertEquals(picked, weights.get(1).timestamp);
        assertEquals(60.9f, weights.get(1).weight, 0.001f);
        assertEquals(new Date(picked.getTime() - 3600000), weights.get(2).timestamp);
    }

    /**
     * D11 with D5: a weight typed in on another phone at 00:00 today, and a 1970 weight moved to now, to the
     * millisecond (the adjust screen's day kept as shown): the weight card's screen lists all three of today's weights.
     */
    @Test
    public void aWeightAtMidnightIsInTheDaysList() throws Exception {
        account.send("POST", "20140704/fit/" + account.gid + "/weightData", "{\"inputData\":[{\"timestamp\":\""
                + AppConfig.isoDateFormat.format(new Date()) + " 00:00:00\",\"timezone\":\"+00:00\",\"memberID\":\""
                + member + "\",\"weight\":\"60.9\",\"inputSource\":\"manual\"}]}");
        logIn();
        WeightRecord lost = new WeightRecord();
        lost.memberId = SyncFlow.getCurrentMemberId();
        lost.timestamp = new Date(70, 0, 2, 8, 0, 0);
        lost.weight = 60.5f;
        SyncFlow.dataManager.saveWeight(lost, EditAction.modify);
        screens.launch(new Intent(app, AdjustDateActivity.class));
        clickText(R.string.string_next);
        clickText(R.string.string_next);
        assertTrue(log.toString(), screens.front() instanceof DashboardActivity);

        tapCard((DashboardActivity) screens.front(), RecordType.scales);
        ViewGroup rows = screens.front().findViewById(R.id.llRecordView);
        assertEquals(3, rows.getChildCount());
        assertEquals("00:00 60.9kg", ((TextView) rows.getChildAt(2).findViewById(R.id.tv_item_record_scales_date)).getText()
                + " " + ((TextView) rows.getChildAt(2).findViewById(R.id.tv_item_record_scales_weight)).getText());
    }
}
