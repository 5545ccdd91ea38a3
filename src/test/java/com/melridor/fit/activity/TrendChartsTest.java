package com.melridor.fit.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.melridor.fit.R;
import com.melridor.fit.constant.RecordType;
import com.melridor.fit.ui.data.DataItem;
import com.melridor.host.CloudAccount;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

/**
 * The trend and day screens that the dashboard cards open (jobs D5, E7, E8, F3), from the start: a member whose
 * weights, activity, sleep and blood pressure came down from the cloud stand-in at log-in.
 */
public class TrendChartsTest extends StartedApp {

    @Before
    public void setUp() throws Exception {
        CloudAccount account = CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD);
        // a weight of 61.5 kg an hour ago, then the records of the days before
        String m = account.addMember("Alice", "170.0", "61.5"), g = account.gid;
        StringBuilder weights = new StringBuilder();
        int[] weightDays = {2, 4, 10, 25, 60, 150, 300};
        for (int i = 0; i < weightDays.length; i++) {
            weights.append(i > 0 ? "," : "").append("{\"timestamp\":\"").append(at(weightDays[i], 7, 30))
                    .append("\",\"timezone\":\"+00:00\",\"memberID\":\"").append(m).append("\",\"weight\":\"")
                    .append(60.2f + i * 0.5f).append("\",\"inputSource\":\"manual\",\"mood\":\"great\"}");
        }
        account.send("POST", "20140704/fit/" + g + "/weightData", "{\"inputData\":[" + weights + "]}");
        account.send("POST", "v20150615/fit/" + g + "/care/activity", group(g, m, activity(1, 8, 10, 1200)
                + "," + activity(1, 8, 40, 300) + "," + activity(1, 17, 20, 2500) + "," + activity(2, 9, 0, 3500)
                + "," + activity(5, 12, 0, 800)));
        // the nights that end yesterday (from 23:30) and three days ago (from 23:00)
        account.send("POST", "v20150615/fit/" + g + "/care/sleep", group(g, m, sleep(2, 23, 30, 2) + ","
                + sleep(2, 23, 40, 1) + "," + sleep(2, 23, 50, 1) + "," + sleep(1, 0, 0, 2) + "," + sleep(1, 0, 10, 1)
                + "," + sleep(1, 0, 20, 3) + "," + sleep(4, 23, 0, 1) + "," + sleep(4, 23, 10, 2)));
        account.send("POST", "v20150615/fit/" + g + "/bpData", group(g, m, bp(1, 8, 120, 80, 70, 0) + ","
                + bp(1, 20, 130, 85, 72, 1) + "," + bp(3, 9, 118, 76, 66, 0) + "," + bp(40, 9, 125, 82, 68, 0) + ","
                + bp(200, 9, 135, 88, 75, 0)));
    }

    /** The app's time format for the hour and minute of a day so many days ago. */
    private static String at(int daysAgo, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(c.getTime());
    }

    private static String group(String g, String m, String data) {
        return "{\"inputData\":[{\"gid\":\"" + g + "\",\"memberID\":\"" + m + "\",\"sourceName\":\"MelriDor_CARE\","
                + "\"data\":[" + data + "]}]}";
    }

    private static String activity(int daysAgo, int hour, int minute, int steps) {
        return "{\"steps\":\"" + steps + "\",\"calories\":\"" + steps / 20 + "\",\"distance\":\"" + steps * 7 / 10
                + "\",\"timestamp\":\"" + at(daysAgo, hour, minute) + "\"}";
    }

    private static String sleep(int daysAgo, int hour, int minute, int score) {
        return "{\"score\":\"" + score + "\",\"timestamp\":\"" + at(daysAgo, hour, minute) + "\"}";
    }

    private static String bp(int daysAgo, int hour, int systolic, int diastolic, int pulse, int ihb) {
        return "{\"timestamp\":\"" + at(daysAgo, hour, 0) + "\",\"systolic\":" + systolic + ",\"diastolic\":" + diastolic
                + ",\"pulse\":" + pulse + ",\"ihb\":" + ihb + ",\"bpLevel\":2}";
    }

    /** Logs in from the launcher; the dashboard shows today, then the day before for each swipe. */
    private DashboardActivity logIn(int swipes) throws Exception {
        return swipe(logIn(), swipes);
    }

    private DashboardActivity swipe(DashboardActivity dashboard, int swipes) throws Exception {
        for (int i = 0; i < swipes; i++) {
            slide(dashboard, 100, 600);
        }
        return dashboard;
    }

    /** A finger across the screen from one x to another. */
    private void slide(Activity screen, float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 300, 0));
        screens.settle();
    }

    private Activity tapCard(DashboardActivity dashboard, RecordType type) throws Exception {
        for (int i = 0; i < dashboard.items.size(); i++) {
            if (((DataItem) dashboard.items.get(i).get("Item")).type == type) {
                dashboard.listView.performItemClick(null, i, 0);
            }
        }
        screens.settle();
        return screens.front();
    }

    private void back() throws Exception {
        screens.front().finish();
        screens.settle();
    }

    /** The values of one data set that the screen in front handed to its chart. */
    private float[] chartValues(String chartId, int set) throws Exception {
        View chart = view(chartId);
        Field field = Chart.class.getDeclaredField("data");
        field.setAccessible(true);
        ChartData<?> data = (ChartData<?>) field.get(chart);
        float[] values = new float[data.getDataSets().get(set).getYVals().size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = ((Entry) data.getDataSets().get(set).getYVals().get(i)).getVal();
        }
        return values;
    }

    private View view(String idName) {
        Activity front = screens.front();
        return front.findViewById(front.getResources().getIdentifier(idName, "id", front.getPackageName()));
    }

    private String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    /** D5: the weight card's chart holds the weights of each range; the record list the day's; "what" opens help. */
    @Test
    public void weightTrendShowsTheWeightsOfEachRange() throws Exception {
        DashboardActivity dashboard = logIn(0);
        assertTrue(log.toString(), tapCard(dashboard, RecordType.scales) instanceof ScalesTrendChart);
        assertArrayEquals(new float[] {61.2f, 60.7f, 60.2f, 61.5f}, chartValues("scaleChartView", 0), 0.01f);
        assertTrue(texts(view("llRecordView")), texts(view("llRecordView")).contains("61.5kg"));
        screens.click("tv_trend_1m");
        assertArrayEquals(new float[] {61.7f, 61.2f, 60.7f, 60.2f, 61.5f}, chartValues("scaleChartView", 0), 0.01f);
        screens.click("tv_trend_3m");
        assertArrayEquals(new float[] {62.2f, 61.7f, 61.2f, 60.7f, 60.2f, 61.5f}, chartValues("scaleChartView", 0), 0.01f);
        screens.click("tv_trend_6m");
        assertArrayEquals(new float[] {62.7f, 62.2f, 61.7f, 61.2f, 60.7f, 60.2f, 61.5f},
                chartValues("scaleChartView", 0), 0.01f);
        // the day before with a weight: its record in the list
        screens.click("iv_item_date_arrow_left");
        assertEquals("07:30 60.2kg ", texts(view("llRecordView")));
        clickText(app.getString(com.melridor.fit.R.string.btn_what));
        assertTrue(screens.front() instanceof DisplayWeightHelpActivity);
    }

    /** D5: a weight added with the weight screen's "+" (D1) is the day's point of its chart and in its list on return. */
    @Test
    public void aWeightAddedFromTheTrendIsInItsChart() throws Exception {
        assertTrue(log.toString(), tapCard(logIn(0), RecordType.scales) instanceof ScalesTrendChart);
        clickText(R.string.btn_add);
        pickWeight(R.string.btn_weight, 63, 5);
        clickText(R.string.btn_write_weight);
        assertTrue(log.toString(), screens.front() instanceof ScalesTrendChart);
        // today's point: the day's newest weight, 63.5 in place of 61.5
        assertArrayEquals(new float[] {61.2f, 60.7f, 60.2f, 63.5f}, chartValues("scaleChartView", 0), 0.01f);
        assertTrue(texts(view("llRecordView")), texts(view("llRecordView")).contains("63.5kg"));
    }

    /** E7: the steps card shows the day's steps by hour, the days before and after, then the daily totals. */
    @Test
    public void stepsForADayAndTheirTrend() throws Exception {
        DashboardActivity dashboard = logIn(0);
        // today has no activity
        assertTrue(log.toString(), tapCard(dashboard, RecordType.steps) instanceof CareActivityTrendChart);
        assertEquals("0", text("tv_item_care_step_int"));
        back();
        swipe(dashboard, 1);
        // the day's last activity, as the dashboard holds it; the trend screens' kcal leave its time alone
        Date held = DashboardActivity.dateState.weightRecords.get(DashboardActivity.dateState.lastWeightIndex).timestamp;
        long heldTime = held.getTime();
        tapCard(dashboard, RecordType.steps);
        float[] hours = new float[24];
        hours[8] = 1500;
        hours[17] = 2500;
        assertArrayEquals(hours, chartValues("careactivitychart1", 0), 0.01f);
        assertEquals("4000", text("tv_item_care_step_int"));
        screens.click("iv_item_date_arrow_left");
        hours = new float[24];
        hours[9] = 3500;
        assertArrayEquals(hours, chartValues("careactivitychart1", 0), 0.01f);
        assertEquals("3500", text("tv_item_care_step_int"));
        // a slide to the left: the day after
        slide(screens.front(), 600, 100);
        assertEquals("4000", text("tv_item_care_step_int"));
        clickText(app.getString(com.melridor.fit.R.string.btn_detail_steps));
        assertTrue(screens.front() instanceof CareDetailStepsChartActivity);
        // the log-in brings the last week's activity
        assertArrayEquals(new float[] {800, 3500, 4000}, chartValues("CareDetailStepsChartView", 0), 0.01f);
        screens.click("tv_trend_2w");
        assertArrayEquals(new float[] {800, 3500, 4000}, chartValues("CareDetailStepsChartView", 0), 0.01f);
        assertEquals("4000", text("tv_trend_care_steps"));
        assertEquals(new Date(heldTime), held);
    }

    /** E8: the sleep card shows the night's deep and light sleep, the night before, then the nights' totals. */
    @Test
    public void sleepForANightAndItsTrend() throws Exception {
        DashboardActivity dashboard = logIn(1);
        assertTrue(log.toString(), tapCard(dashboard, RecordType.sleep) instanceof CareSleepChart);
        assertEquals("1 0 0 30 0 30 23:20 00:20", sleep());
        screens.click("iv_item_date_arrow_left");
        assertEquals("0 20 0 10 0 10 23:00 23:10", sleep());
        screens.click("iv_item_date_arrow_right");
        assertEquals("1 0 0 30 0 30 23:20 00:20", sleep());
        clickText(app.getString(com.melridor.fit.R.string.btn_detail_sleep));
        assertTrue(screens.front() instanceof CareDetailSleepChart);
        // light then deep minutes of each night, the last night on the right
        assertArrayEquals(new float[] {20, 60}, chartValues("chart1", 0), 0.01f);
        assertEquals("1 0 0 30 0 30", text("tv_trend_care_total_sleep_hour") + " " + text("tv_trend_care_total_sleep_min")
                + " " + text("tv_trend_care_deep_sleep_hour") + " " + text("tv_trend_care_deep_sleep_min") + " "
                + text("tv_trend_care_light_sleep_hour") + " " + text("tv_trend_care_light_sleep_min"));
        back();
        back();
        // two days ago has no sleep
        tapCard(swipe(dashboard, 1), RecordType.sleep);
        assertEquals("0 0 0 0 0 0 0 0", sleep());
    }

    private String sleep() {
        return text("tv_item_care_sleep_hour") + " " + text("tv_item_care_sleep_minute") + " "
                + text("tv_item_care_deep_sleep_hour") + " " + text("tv_item_care_deep_sleep_minute") + " "
                + text("tv_item_care_light_sleep_hour") + " " + text("tv_item_care_light_sleep_minute") + " "
                + text("tv_item_care_sleep_start_time") + " " + text("tv_item_care_sleep_end_time");
    }

    /** F3: the blood-pressure card shows the day's readings and the trend of each range; the arrows change the day. */
    @Test
    public void bloodPressureForADayAndItsTrend() throws Exception {
        DashboardActivity dashboard = logIn(1);
        assertTrue(log.toString(), tapCard(dashboard, RecordType.bloodPressure) instanceof BloodPressureTrendChart);
        assertArrayEquals(new float[] {118, 130}, chartValues("bpChartView", 0), 0.01f);
        assertArrayEquals(new float[] {76, 85}, chartValues("bpChartView", 1), 0.01f);
        // the last day's values, with its irregular heartbeat and level
        assertEquals("130 85 72", text("tv_trend_bp_systolic_value") + " " + text("tv_trend_bp_diastolic_value") + " "
                + text("tv_trend_bp_pulse_value"));
        assertEquals(View.VISIBLE, view("img_trend_bp_ihb").getVisibility());
        assertTrue(((ImageView) view("img_trend_bp_ihb")).getDrawable() != null
                && ((BitmapDrawable) ((ImageView) view("img_trend_bp_level")).getDrawable()).getBitmap() != null);
        assertEquals("20:00 130 / 85 72 08:00 120 / 80 70 ", texts(view("llRecordView")));
        screens.click("tv_trend_1m");
        assertArrayEquals(new float[] {118, 130}, chartValues("bpChartView", 0), 0.01f);
        screens.click("tv_trend_3m");
        assertArrayEquals(new float[] {125, 118, 130}, chartValues("bpChartView", 0), 0.01f);
        screens.click("tv_trend_6m");
        assertArrayEquals(new float[] {125, 118, 130}, chartValues("bpChartView", 0), 0.01f);
        screens.click("tv_trend_1y");
        assertArrayEquals(new float[] {135, 125, 118, 130}, chartValues("bpChartView", 0), 0.01f);
        assertArrayEquals(new float[] {88, 82, 76, 85}, chartValues("bpChartView", 1), 0.01f);
        clickText(app.getString(com.melridor.fit.R.string.btn_switch_chart_type));
        assertArrayEquals(new float[] {135, 125, 118, 130}, chartValues("bpChartView", 0), 0.01f);
        screens.click("iv_item_date_arrow_left");
        assertEquals("09:00 118 / 76 66 ", texts(view("llRecordView")));
        screens.click("iv_item_date_arrow_right");
        assertEquals("20:00 130 / 85 72 08:00 120 / 80 70 ", texts(view("llRecordView")));
    }
}
