package com.melridor.fit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melridor.fit.R;
import com.melridor.fit.SyncFlow;
import com.melridor.fit.api.ble.BleController;
import com.melridor.fit.ble.CareProfile;
import com.melridor.fit.ble.CareXProfile;
import com.melridor.fit.constant.DeviceType;
import com.melridor.host.CloudAccount;
import com.melridor.host.Contacts;
import com.melridor.host.device.CareBand;
import com.melridor.host.device.CareOneBand;
import com.melridor.host.device.CareXBand;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Phone events forwarded to the bands (jobs H1, H2, H3) and the band settings that choose them (E12), from the start:
 * Alice logs in and pairs a band, grants the app notification access, and Android binds its NotificationListener; then
 * an app's notification is posted, a call rings and ends, or an SMS arrives.
 */
public class PhoneEventsTest extends StartedApp {

    private CareOneBand band;
    private CareBand care;

    @Before
    public void setUp() throws Exception {
        Contacts.install();
        CloudAccount.register(server.getBaseUrl(), EMAIL, PASSWORD).addMember("Alice", "170.0", "61.5");
    }

    @After
    public void tearDown() throws Exception {
        unbindListener();
        if (band != null) {
            band.goOutOfRange();
            screens.settle();
        }
        if (care != null) {
            care.goOutOfRange();
            screens.settle();
        }
    }

    /**
     * Logs in, pairs a CareOne from My devices, grants notification access and binds the listener as Android does; Bob
     * (0912345678) is in the phone's contacts.
     */
    private void startWithCareOne() throws Exception {
        pairCareOne();
        bindListener(BleController::isConnectionReady);
    }

    private void pairCareOne() throws Exception {
        band = CareOneBand.putInRange(app);
        addDevice(R.string.btn_add_care_one);
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), band.bound);
    }

    /** Logs in and pairs a Care band from My devices with the code it shows, then binds the listener. */
    private void startWithCare() throws Exception {
        pairCare(CareBand.putInRange(app));
        bindListener(CareProfile.profile::isConnected);
    }

    /** Logs in and pairs the Care or CareX band from My devices with the code it shows (a CareX as the first band). */
    private void pairCare(CareBand shown) throws Exception {
        care = shown;
        boolean careX = shown instanceof CareXBand;
        addDevice(careX ? R.string.btn_add_care_x : R.string.btn_add_care);
        for (int i = 0; i < 20 && !(screens.front() instanceof ConnectCareStepPairing
                || screens.front() instanceof ConnectCareXStepPairing); i++) {
            screens.settle();
        }
        screens.type("ed_pairingcodes", care.shownCode());
        for (int i = 0; careX && i < 20 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            screens.settle();
        }
        if (careX) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        for (int i = 0; i < 20 && !(screens.front() instanceof MyDeviceActivity); i++) {
            screens.settle();
        }
        assertTrue(log.toString() + screens.frontText(), care.paired);
    }

    /**
     * From My devices, the band's detail, then Notifications: without access the prompt's OK opens Android's
     * notification-listener settings, where the user grants it and Android binds the listener; Notifications again
     * opens the band's notification settings.
     */
    private void openNotificationSetting(BooleanSupplier connected) throws Exception {
        clickRow(R.id.lv_mydevice_list, 0);
        clickText(app.getString(R.string.btn_notification));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.string_dialog_enable_notification_access),
                String.valueOf(shadowOf(prompt).getMessage()));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screens.settle();
        assertTrue(log.toString(), log.toString().contains("(outside the app) Intent { act="
                + Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS + " "));
        bindListener(connected);
        clickText(app.getString(R.string.btn_notification));
    }

    /** LINE, installed on the phone with its launcher screen. */
    private void installLine() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        line.applicationInfo.nonLocalizedLabel = "LINE";
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(line);
        ComponentName splash = new ComponentName(line.packageName, "jp.naver.line.android.activity.SplashActivity");
        packages.addActivityIfNotPresent(splash);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(splash, launcher);
    }

    /** Taps the row of the app's switch in the per-app list of the screen in front. */
    private void tapApp(String label) throws Exception {
        ListView apps = screens.front().findViewById(R.id.lv_notification_item);
        for (int i = 0; i < apps.getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (label.contentEquals(((TextView) row.findViewById(R.id.notification_name)).getText())) {
                apps.performItemClick(row, i, 0);
                screens.settle();
                return;
            }
        }
        fail(label + " not in the list of " + apps.getCount());
    }

    private void addDevice(int button) throws Exception {
        openMyDevices(logIn());
        clickText(app.getString(R.string.btn_add_device));
        clickText(app.getString(button));
        clickText(app.getString(R.string.string_next));
    }

    private void bindListener(BooleanSupplier connected) throws Exception {
        // with the band paired, the listener connects to it a minute after the phone's start
        grantNotificationAccess();
        for (int i = 0; i < 20 && !connected.getAsBoolean(); i++) {
            screens.settle();
        }
        assertTrue(heard(), connected.getAsBoolean());
        ContentValues bob = new ContentValues();
        bob.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Bob");
        bob.put(ContactsContract.PhoneLookup.NUMBER, "0912345678");
        app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, bob);
    }

    private String heard() {
        return String.valueOf(care != null ? care.heard : band.heard);
    }

    /** The frames heard that start so, in order, once the phone's clock ran past the app's resend (1 s) of each. */
    private String frames(String start) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screens.settle();
        return String.join(" ", (care != null ? care.heard : band.heard).stream().filter(p -> p.startsWith(start))
                .toArray(String[]::new));
    }

    /** Settles until the band shows what is awaited, for at most about 10 s of the phone's clock. */
    private void await(BooleanSupplier shown) throws Exception {
        for (int i = 0; i < 50 && !shown.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            screens.settle();
        }
        assertTrue(heard(), shown.getAsBoolean());
    }

    /**
     * H2: a call from a contact rings the CareOne, and the band stops ringing when the call ends: the app resends the
     * call (5,1) until its queue gives up, as it waits for no answer, then sends the end (5,2) once.
     */
    @Test
    public void incomingCallReachesTheCareOne() throws Exception {
        startWithCareOne();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0912345678");
        await(() -> band.ringing);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "0912345678");
        await(() -> !band.ringing);
        String calls = frames("F 05");
        assertTrue(calls, calls.matches("(F 0501\\w+ )+F 0502\\w+") && !band.ringing);
    }

    /** Posts a LINE message from Alice to the bound listener, as Android does. */
    private void postLine() {
        postLine("Hi there");
    }

    private void postLine(String text) {
        Notification line = new Notification.Builder(app, "chat").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Alice").setContentText(text).build();
        listener.get().onNotificationPosted(new StatusBarNotification("jp.naver.line.android", "jp.naver.line.android",
                1, null, 0, 0, line, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    private static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** H1: with LINE's switch on, the Care shows "(from Alice)" under LINE's code (0x0a) once; off, nothing. */
    @Test
    public void lineMessageReachesTheCareWhenSwitchedOn() throws Exception {
        startWithCare();
        SharedPreferences prefs = app.getSharedPreferences("MelriDor_CARE", Context.MODE_PRIVATE);
        String sender = "0a" + "[0-9a-f]{2}" + "0a02" + "0c" + hex("(from Alice)");

        postLine();
        screens.settle();
        assertTrue(heard(), care.heard.stream().noneMatch(p -> p.startsWith("0a")));
        prefs.edit().putBoolean("jp.naver.line.android", true).commit();
        postLine();
        assertTrue(heard(), frames("0a").matches(sender));
    }

    /** H3: an SMS from Bob's number shows "Bob" on the Care under the SMS code (2), then its body, each once. */
    @Test
    public void smsReachesTheCare() throws Exception {
        startWithCare();
        // SMS-DELIVER from 0912345678, GSM 7-bit text, as the radio hands it on
        String body = "See you at 6";
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(new byte[] {0, 4, 10, (byte) 0x81, (byte) 0x90, 0x21, 0x43, 0x65, (byte) 0x87, 0, 0,
                0x62, 0x21, 0x61, 0x21, 0, 0, 0, (byte) body.length()});
        long bits = 0;
        int held = 0;
        for (char c : body.toCharArray()) {
            bits |= (long) c << held;
            for (held += 7; held >= 8; held -= 8, bits >>= 8) {
                pdu.write((int) bits);
            }
        }
        if (held > 0) {
            pdu.write((int) bits);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", (Serializable) new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));

        await(() -> care.heard.stream().anyMatch(p -> p.matches("0a[0-9a-f]{2}0202" + "0c" + hex(body))));
        assertTrue(heard(), frames("0a").matches("0a[0-9a-f]{2}0202" + "03" + hex("Bob") + " 0a[0-9a-f]{2}0202" + "0c"
                + hex(body)));
    }

    /** H2 on the Care: a call from Bob shows his name as phoneON (1), then its end sends phoneOff (4), each once. */
    @Test
    public void incomingCallReachesTheCare() throws Exception {
        startWithCare();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0912345678");
        await(() -> care.heard.stream().anyMatch(p -> p.matches("0a[0-9a-f]{2}0102" + "03" + hex("Bob"))));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "0912345678");
        assertTrue(heard(), frames("0a").matches("0a[0-9a-f]{2}0102" + "03" + hex("Bob") + " 0a[0-9a-f]{2}04"));
    }

    /**
     * E12 on a Care: the access prompt opens Android's settings; then text messages off and LINE on are kept in the
     * band's prefs and its details.
     */
    @Test
    public void careNotificationSwitchesAreStored() throws Exception {
        installLine();
        pairCare(CareBand.putInRange(app));

        openNotificationSetting(CareProfile.profile::isConnected);
        assertTrue(log.toString(), screens.front() instanceof CareNotificationSetting);
        clickText(app.getString(R.string.btn_sms));
        tapApp("LINE");

        SharedPreferences prefs = app.getSharedPreferences("MelriDor_CARE", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("Notification_SMS", true));
        assertTrue(prefs.getBoolean("jp.naver.line.android", false));
        JSONObject details = new JSONObject(
                SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.Care).details);
        assertFalse(details.toString(), details.getBoolean("switchSMS"));
        assertTrue(details.toString(), details.getBoolean("jp.naver.line.android"));
    }

    /**
     * H1 on a CareX (firmware 2.01.03, so the raw UTF-8 text in chunks), its LINE switch set on its notification
     * settings (E12): off, a LINE message shows nothing; on, the band shows the whole text under LINE's code.
     */
    @Test
    public void lineMessageReachesTheCareXWhenSwitchedOn() throws Exception {
        installLine();
        CareXBand careX = CareXBand.putInRange(app);
        pairCare(careX);
        openNotificationSetting(CareXProfile.profile::isConnected);

        postLine();
        screens.settle();
        assertEquals(heard(), null, careX.shown);
        tapApp("LINE");
        postLine("See you at the café at 6");
        await(() -> "Alice:See you at the café at 6".equals(careX.shown));
        assertEquals(0x0a, careX.shownSource);
        assertTrue(heard(), frames("2c").matches("2c\\w+ 2c\\w+")); // two chunks, each once
    }

    /** H1 on a CareX below firmware 2.01.03: the text goes in one frame, cut to 15 UTF-8 bytes at a whole character. */
    @Test
    public void lineMessageReachesAnOlderCareXInOneFrame() throws Exception {
        installLine();
        CareXBand careX = CareXBand.putInRange(app);
        careX.firmware = "2.01.02";
        pairCare(careX);
        openNotificationSetting(CareXProfile.profile::isConnected);
        tapApp("LINE");

        postLine("Ça va? À 6");

        await(() -> careX.shown != null);
        assertEquals("Alice:Ça va? ", careX.shown);
        assertEquals(0x0a, careX.shownSource);
        assertTrue(heard(), frames("0a").matches("0a\\w+"));
    }

    /**
     * E12 on a CareOne (incoming calls only): switched off, it is kept in the band's prefs and details, and a call
     * from Bob no longer rings the band.
     */
    @Test
    public void careOneCallSwitchIsStored() throws Exception {
        pairCareOne();
        openNotificationSetting(BleController::isConnectionReady);
        assertTrue(log.toString(), screens.front() instanceof CareOneNotificationSetting);

        clickText(app.getString(R.string.btn_phone));

        SharedPreferences prefs = app.getSharedPreferences("MelriDor_CAREONE", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("Notification_Phone", true));
        JSONObject details = new JSONObject(
                SyncFlow.dataManager.getDeviceByType(SyncFlow.getCurrentMemberId(), DeviceType.CareOne).details);
        assertFalse(details.toString(), details.getBoolean("switchIncomingEvent"));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "0912345678");
        screens.settle();
        assertFalse(heard(), band.ringing);
    }
}
